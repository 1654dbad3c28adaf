// Stand-in for Bugly's Beta upgrade module (not available here): the flag is kept, but no upgrade
// check is ever made.
package com.tencent.bugly.beta;

public class Beta {

	public static boolean autoCheckUpgrade = true;
}
