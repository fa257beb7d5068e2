/*
 * Looks up users by id and writes user properties through the AuthUser store, which WorkerService
 * also reads directly.
 */
package com.gx.obe.web.service;

import com.gx.obe.web.entity.auth.AuthUser;

/**
 * 用户（AuthUser.json）
 */
public class UserService {

	static final JsonStore<AuthUser> STORE = JsonStore.of(AuthUser.class);

	/** 按 id 取用户，没有时为 null */
	public AuthUser findById(String userId) {
		return STORE.get(userId);
	}

	/** 只更新指定属性；用户行还不存在时新增 */
	public void updateAssignProperty(AuthUser user, String[] props) {
		if (user == null) {
			return;
		}
		// The update and the fallback save run inside one JsonStore.tx call, and a false result
		// from update leads to a full save.
		JsonStore.tx(() -> {
			if (!STORE.update(user, props)) {
				STORE.save(user);
			}
			return null;
		});
	}
}
