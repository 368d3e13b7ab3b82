/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.lanvalia.shopter.Adapters;

public class ParallaxOfferAdapter {}
