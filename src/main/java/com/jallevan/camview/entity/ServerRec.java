/*
 * Declares an empty class, with no fields or methods of its own.
 */
package com.jallevan.camview.entity;

public class ServerRec {
}
