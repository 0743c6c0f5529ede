/*
 * Declares a class with no fields, methods or behavior of its own.
 */
package com.zalrano.paopaoshow.ppsapi;

public class ShareApi {
}
