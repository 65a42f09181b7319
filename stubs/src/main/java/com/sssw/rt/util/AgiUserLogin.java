// Stand-in for the SilverStream application server client runtime (com.sssw.*), which no registry
// serves and whose server cannot run here. The login callback the runtime asks for credentials (called members only).
package com.sssw.rt.util;

public interface AgiUserLogin {

	AgoUserLoginInfo prompt(String host, String realm, boolean proxy);
}
