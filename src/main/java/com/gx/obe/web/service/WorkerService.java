/*
 * Lists a project's workers in sortNo order and attaches to each worker its user record from
 * UserService's store.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.business.entity.Worker;
import com.gx.obe.web.entity.auth.AuthUser;

/**
 * 项目工作人员（Worker.json：tenderId、userId、workerType），读出时带上用户
 */
public class WorkerService {

	private static final JsonStore<Worker> STORE = JsonStore.of(Worker.class);

	/**
	 * 项目的工作人员（带 user）。
	 *
	 * @param allTypes 为 true 时不按 workerType 过滤
	 */
	public List<Worker> getWorkerList(boolean allTypes, String tenderId, String workerType) {
		// When allTypes is true, null is passed to and() in place of the workerType condition.
		List<Worker> workers = STORE.list(and(eq("tenderId", tenderId), allTypes ? null : JsonStore.opt("workerType", workerType)),
				JsonStore.byNum("sortNo"));
		for (Worker worker : workers) {
			AuthUser user = UserService.STORE.get(worker.getUserId());
			// A worker whose user row is missing still gets a user that carries only its id, so
			// getUser() is never null on the returned workers.
			if (user == null) {
				user = new AuthUser();
				user.setId(worker.getUserId());
			}
			worker.setUser(user);
		}
		return workers;
	}
}
