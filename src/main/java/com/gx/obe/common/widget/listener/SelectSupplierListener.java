package com.gx.obe.common.widget.listener;

import com.gx.obe.web.entity.Supplier;

import java.util.List;

/**
 * 供应商选择回调；实现类只需覆盖关心的方法
 */
public interface SelectSupplierListener {
	/** 单击选中供应商 */
	default void selectSupplier(Supplier supplier) {
	}

	/** 多选结果 */
	default void setSupplierList(List<Supplier> supplierList) {
	}

	/** 在供应商上打开右键菜单 */
	default void menuDetectedSupplier(Supplier supplier) {
	}
}
