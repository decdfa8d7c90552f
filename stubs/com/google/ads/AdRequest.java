/*
 * Stand-in for the Google ads SDK's ad request (com.google.ads): a generic request, with nothing in
 * it, that the plain AdView stand-in takes.
 */
package com.google.ads;

public class AdRequest {
}
