package me.garsavio.call_kit.listener;

/**
 * 宿主 App 提供给 H5 的方法
 */
public interface HostMethodInterface {
}
