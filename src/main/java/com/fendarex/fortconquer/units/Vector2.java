/*
 * Plain pair of float coordinates, visible within the package only.
 */
package com.fendarex.fortconquer.units;

public class Vector2      
{
    float x;
    float y;
}
