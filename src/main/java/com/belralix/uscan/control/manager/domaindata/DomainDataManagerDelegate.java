/*
 * Callback for domain updates; getDataDomainKey names the sub domain to register with.
 */
package com.belralix.uscan.control.manager.domaindata;

public interface DomainDataManagerDelegate
{
	void update(KeyedDataDomain<?> domain);
	String getDataDomainKey();
}
