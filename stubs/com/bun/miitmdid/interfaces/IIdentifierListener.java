/* Stand-in for the MSA OAID SDK (see MdidSdkHelper): receives the id supplier. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
