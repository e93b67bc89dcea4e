/*
 * An enum implementing this gets name() from Enum, so only codeValues needs writing.
 */
package shz.core.enums;

import java.util.List;

import shz.core.model.CodeValue;

/**
 * 类型枚举
 */
public interface TypeEnum {
  String name();

  List<CodeValue> codeValues();
}
