// Stand-in for the outside analytics SDK's log switch.
package com.umeng.common;

public class Log {

    public static boolean LOG;
}
