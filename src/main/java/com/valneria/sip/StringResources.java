/*
 * Holds fixed int constants grouped under provider, traffic preference and sms headings; nothing
 * in these files derives or checks their values.
 */
package com.valneria.sip;

public final class StringResources {
		
		public static final int app_name = 2131099670;
    
		// provider
    public static final int content_provider_authority = 2131099687;
    public static final int content_provider_read_permission = 2131099688;
    public static final int content_provider_write_permission = 2131099689;
    
    // siptrafficpref
    public static final int siptrafficdomainpref = 2131099833;
    
    // sms
    public static final int sms_failed;
    public static final int sms_sent;

    static {
        sms_failed = 2131099834;
        sms_sent = 2131099835;
    }
}
