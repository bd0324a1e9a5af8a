/*
 * Single hook for an implementation to prepare the data it plots.
 */
package com.qualarex.baby.utils.advert;

public interface IGraphic {

    public void getData();
}
