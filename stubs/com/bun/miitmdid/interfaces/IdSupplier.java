/* Stand-in for the MSA OAID SDK (see MdidSdkHelper): the device's ids. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getAAID();

    String getVAID();
}
