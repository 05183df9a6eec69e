package com.lorriria.driverlibrary.preload;

import java.util.List;

/**
 * CDN自动连接回调接口
 */
public interface PreCheckCallBack {

    /**
     * CDN自动连接回调接口
     *
     * @param sortedCdnList CDN可用地址按连接速度排序
     */
    void OnResult(List<String> sortedCdnList);
}
