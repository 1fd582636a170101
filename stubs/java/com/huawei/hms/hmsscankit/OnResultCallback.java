// Stand-in for the Huawei scan kit's OnResultCallback (a device SDK): receives the codes a scan read.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] results);
}
