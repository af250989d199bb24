package com.tormelin.component.core;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 对外提供的组件服务接口(Service)抽象层，所有服务均需要该标记
 */
public interface IComponentService extends IProvider {
}
