/*
 * Replaces the Spring application context held in the static appContext field of
 * jp.co.cyvabex.loader.util.BeanUtil with a new one built from the given classpath XML files. Any
 * previous context is closed first.
 */
package jp.co.cyvabex.loader.mock;

import java.lang.reflect.Field;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TestBeanUtil {

    public void loadAppContext(String[] fileNames)
            throws ClassNotFoundException, NoSuchFieldException, SecurityException, IllegalArgumentException,
            IllegalAccessException {

        Class<?> cls = TestBeanUtil.class.getClassLoader().loadClass("jp.co.cyvabex.loader.util.BeanUtil");

        Field field = cls.getDeclaredField("appContext");
        field.setAccessible(true);
        ClassPathXmlApplicationContext appContext = (ClassPathXmlApplicationContext) field.get(null);

        if (appContext != null) {
            appContext.close();
        }

        // The field is static, so null is passed as the receiver.
        field.set(null, new ClassPathXmlApplicationContext(fileNames));

    }

}
