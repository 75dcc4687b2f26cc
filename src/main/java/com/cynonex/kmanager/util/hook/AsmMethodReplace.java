package com.cynonex.kmanager.util.hook;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如需要对 class 里面的方法进行替换，需要使用该接口注释
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface AsmMethodReplace {

    /**
     * 原始，被替换的class，注意和下面method对应
     *
     * @return Class
     */
    Class oriClass();

    /**
     * 原始被替换的方法名称，如果空，就认为和此方法名称一致
     *
     * @return String
     */
    String oriMethod() default "";
}
