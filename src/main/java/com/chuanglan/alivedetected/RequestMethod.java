/*
 * HTTP verbs a request can be sent with: GET or POST.
 */
package com.chuanglan.alivedetected;

public enum RequestMethod {
    GET, POST
}
