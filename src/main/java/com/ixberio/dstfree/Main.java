/*
 * Empty subclass that gives this package a Main activity running DstMainActivity unchanged.
 */
package com.ixberio.dstfree;

import com.ixberio.dst.DstMainActivity;

public class Main extends DstMainActivity 
{
}
