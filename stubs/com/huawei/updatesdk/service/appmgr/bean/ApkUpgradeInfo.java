// Stand-in for Huawei's update SDK (com.huawei.updatesdk), not served by the registry: an available update.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    public String version;
}
