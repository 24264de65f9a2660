// Stand-in for the Facebook SDK 3.x Graph Response.
package com.facebook;

public class Response {
}
