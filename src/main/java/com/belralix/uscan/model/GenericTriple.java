/*
 * Adds a third mutable value to GenericPair, so it can be passed anywhere a pair is expected.
 */
package com.belralix.uscan.model;

public class GenericTriple<T, K,V> extends GenericPair<T,K>
{
	private V mVal3;	
	public void setVal3(V val3){this.mVal3 = val3;}
	public V getVal3(){return this.mVal3;}
	public GenericTriple(T val1,K val2, V val3){super(val1,val2);this.mVal3 = val3;}
}
