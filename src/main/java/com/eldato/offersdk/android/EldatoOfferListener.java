/*
 * Callback given a package name, a point count and a price.
 */
package com.eldato.offersdk.android;

/**
 * 授权过的程序收到积分给予一个回调
 */
public interface EldatoOfferListener {

    public void onReceiveJifen(String pkgName, int points, double price);
}
