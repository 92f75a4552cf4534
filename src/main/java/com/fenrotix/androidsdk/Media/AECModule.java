package com.fenrotix.androidsdk.Media;

/**
 * Echo-cancel hook of the player; none is attached here.
 */
public class AECModule
{
}
