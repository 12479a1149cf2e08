/*
 * Subclass of the push SDK's MTCommonService that adds no members of its own.
 */
package com.privirix.qcsdk.plugin.jpush;

import com.engagelab.privates.common.component.MTCommonService;

public class QCSDKJCommonService extends MTCommonService {
}
