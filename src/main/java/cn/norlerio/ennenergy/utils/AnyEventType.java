/*
 * Empty class with no fields or methods; it is used only as a type.
 */
package cn.norlerio.ennenergy.utils;

public class AnyEventType {
}
