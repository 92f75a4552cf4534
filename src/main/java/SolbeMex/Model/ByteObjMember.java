/*
 * Marks a field for serialization, giving its order and its fixed byte length.
 */
package SolbeMex.Model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ByteObjMember
{
	/** 序号 */
	int index() default 1;
	
	/** 数据长度（字符串、数组） */
	int size() default -1;
}
