/*
 * Declares an empty activity whose behavior comes entirely from J2MEProxy.
 */
package com.dorvinor;

import com.android.J2MEProxy;

public class CancelTotallyActivity extends J2MEProxy {

}
