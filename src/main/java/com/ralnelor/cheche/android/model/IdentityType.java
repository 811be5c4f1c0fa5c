/*
 * A serializable holder for one nullable Long id value.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 车主证件类型。只随车辆信息原样保存和发回，代码中不读取。
 */
public class IdentityType implements Serializable {
    private Long id;
}
