/*
 * Declares an empty timeline class with no fields or methods.
 */
package com.priveria.wisenetlife.timeline;

public class InteractiveTimeLineCalcAxes {

}
