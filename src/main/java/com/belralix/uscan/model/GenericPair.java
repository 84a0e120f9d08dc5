/*
 * Mutable holder for two values of independent types, set by the constructor and replaceable
 * through setters; neither value is checked for null.
 */
package com.belralix.uscan.model;

public class GenericPair<T, K> 
{
	private T mVal1;
	private K mVal2;
	public void setVal1(T val1){this.mVal1 = val1;}
	public T getVal1(){return this.mVal1;}
	public void setVal2(K val2){this.mVal2 = val2;}
	public K getVal2(){return this.mVal2;}
	public GenericPair(T val1, K val2){this.mVal1=val1;this.mVal2=val2;}	
}
