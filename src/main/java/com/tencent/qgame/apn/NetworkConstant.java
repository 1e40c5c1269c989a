/*
 * Declares an empty interface with no constants or methods.
 */
package com.tencent.qgame.apn;

public interface NetworkConstant {
}
