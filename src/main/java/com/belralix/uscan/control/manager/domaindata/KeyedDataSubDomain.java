/*
 * Sub domain that knows its parent but cannot hold sub domains of its own: the final overrides
 * below turn adding, notifying and registering through a sub domain into no-ops.
 */
package com.belralix.uscan.control.manager.domaindata;

public abstract class KeyedDataSubDomain<U> extends KeyedDataDomain<U>
{
	protected KeyedDataDomain<?> mParent;
	
	public void setParent(KeyedDataDomain<?> parent) { mParent = parent; }
	public KeyedDataDomain<?> getParent() { return mParent; }

	@Override
	protected final void addSubDomain(KeyedDataSubDomain<?> subDomain) { }
	@Override
	public final void notifySubDomainDelegates() { }
	@Override
	public final void registerSubDomainDelegate(DomainDataManagerDelegate delegate) { }
	@Override
	public final void unRegisterSubDomainDelegate(DomainDataManagerDelegate delegate) { }
}
