/*
 * Builds the construction-project tree of a supplier, or of the control list, with
 * BoqSupport.tree, and returns the first top node after linking each child back to its parent.
 */
package com.gx.obe.web.service.boq;

import static com.gx.obe.web.service.JsonStore.str;

import java.util.List;
import java.util.Objects;

import com.gx.obe.web.entity.boq.ConstructProject;

/**
 * 建设项目 → 单项工程 → 单位工程（ConstructProject.json：tenderId、supplierId=空为招标控制清单、parentId、projectCode…）
 */
public class ConstructProjectService {

	/** 投标人（supplierId 为 null 时为招标控制清单）的工程树的根，没有时为 null */
	public ConstructProject getAllConstructProject(String tenderId, String supplierId) {
		List<ConstructProject> tops = BoqSupport.tree(BoqSupport.PROJECTS,
				row -> Objects.equals(tenderId, str(row, "tenderId")) && Objects.equals(supplierId, str(row, "supplierId")), "childProjectList");
		if (tops.isEmpty()) {
			return null;
		}
		// Only the first top in sortNo order is returned; other tops, including orphans whose
		// parent row is absent, are not returned.
		ConstructProject root = tops.get(0);
		linkParents(root);
		return root;
	}

	/**
	 * Recursion sets parentProject on every descendant of the given node.
	 */
	private static void linkParents(ConstructProject project) {
		if (project.getChildProjectList() == null) {
			return;
		}
		for (ConstructProject child : project.getChildProjectList()) {
			child.setParentProject(project);
			linkParents(child);
		}
	}
}
