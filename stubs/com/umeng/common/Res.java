// Stand-in for the outside analytics SDK's resource lookup.
package com.umeng.common;

public class Res {

    public static void setPackageName(String packageName) {
    }
}
