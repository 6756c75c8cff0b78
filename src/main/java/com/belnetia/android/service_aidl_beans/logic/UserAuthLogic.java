/*
 * Checks a user's login by sending the user name and an MD5 hash of the password to the preview
 * endpoint and parsing the reply with the customer authentication protocol parser. The parameters
 * are the user name first and the plain password second. Any exception is printed and swallowed,
 * so a null result means the request or the parse did not complete.
 */
package com.belnetia.android.service_aidl_beans.logic;

import android.content.Context;

import com.belnetia.android.service_aidl_beans.AbstractServiceLogic;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.parser.bussinessuser.CustomerAuthActionProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName:UserAuthLogic.java
 * @Description: 用户登陆的认证信息逻辑业务处理。
 */
public class UserAuthLogic extends AbstractServiceLogic {
	private static UserAuthLogic instance = new UserAuthLogic();

	private UserAuthLogic() {
	}

	public static UserAuthLogic getInstance() {
		return instance;
	}

	@Override
	public Object logic(Context context, List<?> params) {
		String username = params.get(0).toString();
		// The password is hashed before it goes into the request, so the server receives the MD5
		// digest and not the plain text.
		String password = Helpers.MD5(params.get(1).toString());
		
		List<String> values = new ArrayList<String>();
		values.add(username);
		values.add(password);
		Map<String, Object> datas = null;
		try {
			InputStream in = handler.sendRequest(AppNet.getLinkedNet()
					+ Helpers.combinaStr("/wendao/nav/previewAction.action?userName=#&password=#", values));
			datas = CustomerAuthActionProtocol.getInstance().parse(in);
			if (in != null) {
				in.close();
			}

		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
}
