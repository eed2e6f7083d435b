/*
 * Holds the package's custom C2D_MESSAGE permission name as a compile-time constant.
 */
package com.pritara.P714Calendar;

public final class Manifest
{
    public static final class permission
    {

        public static final String C2D_MESSAGE = "com.pritara.P714Calendar.permission.C2D_MESSAGE";

        public permission()
        {
        }
    }

}
