/*
 * Declares the map plugin facade and the option and result types its adapter exchanges with
 * callers. The constructor lists the same four API names as the adapter, and registration names a
 * single adapter class, PluginAdapter_amap. Each Result type gets its fields from AMapBaseData and
 * fills them through an identical four-argument constructor.
 */
package com.lorriria.nt.ability.plugin.amap;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_amap extends Plugin<Plugin_amap.Config>{

    public Plugin_amap(){
        name = "map";
        version = "1.0.0";
        apiList.add("location");
        apiList.add("stopLocation");
        apiList.add("distance");
        apiList.add("search");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> classNames = new ArrayList<>();
        // The adapter is named by its simple class name, with no package prefix.
        classNames.add("PluginAdapter_amap");
        return classNames;
    }

    public static class Config {

    }
    
    /**
     * type holds the API name, err the error text (empty on success), state 1 for success and 0
     * for a failed location fix, and data the payload bean or list, or null.
     */
    public static class AMapBaseData {
        public String type;
        public String err;
        public int state;
        public Object data;
    }
    
    public static class Opt_location {
        public Integer id;
    }
    public static class Result_location extends AMapBaseData {
        public Result_location(String type,String err,int state,Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }
    }

    public static class Opt_stopLocation {
        public Integer id;
    }
    public static class Result_stopLocation extends AMapBaseData {
        public Result_stopLocation(String type,String err,int state,Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }
    }

    /**
     * The fields are boxed Doubles, and the adapter unboxes all four when computing the distance.
     */
    public static class Opt_distance {
        public Double longitude1;
        public Double latitude1;
        public Double longitude2;
        public Double latitude2;
    }
    public static class Result_distance extends AMapBaseData {
        public Result_distance(String type,String err,int state,Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }
    }

    /**
     * offset becomes the page size and page the page number; a latitude of 0 means the search is
     * not bounded around a point.
     */
    public static class Opt_search {
        public String keywords;
        public String poiType;
        public String city;
        public int offset;
        public int page;
        public Double longitude;
        public Double latitude;
    }
    public static class Result_search extends AMapBaseData {
        public Result_search(String type,String err,int state,Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }
    }
}
