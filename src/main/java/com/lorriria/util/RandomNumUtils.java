/*
 * Generates random alphanumeric strings and appends them to an app id to form a device id, with 10
 * random characters unless a length is given.
 */
package com.lorriria.util;

import java.util.Random;

public class RandomNumUtils {

    public static String getRandomDeviceId(String appID) {
        return appID + getRandomString(10);
    }

    public static String getRandomDeviceId(String appID, int nums) {
        return appID + getRandomString(nums);
    }

    public static String getRandomString(int length){
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < length; i++){
            int number = random.nextInt(2);
            switch(number){
                case 0:
                    // The expression rounds values from 97.0 to 122.0, giving 'a' to 'z'. Because
                    // of rounding, 'a' and 'z' each come up about half as often as the other
                    // letters.
                    sb.append(String.valueOf((char) (Math.round(Math.random() * 25 + 97))));
                    break;
                case 1:
                    sb.append(String.valueOf(new Random().nextInt(10)));
                    break;
            }
        }
        return sb.toString();
    }
}
