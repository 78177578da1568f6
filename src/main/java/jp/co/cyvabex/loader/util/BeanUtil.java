/*
 * Builds a single Spring application context when the class is initialized and looks beans up in
 * it by id. Context file names come from a comma-separated property and default to
 * applicationContext.xml. When a loader name is available, applicationContext-<loaderName>.xml is
 * loaded as a child context of the base one. Beans defined there are found first, and other
 * lookups fall back to the parent. getPrivateBean tries a loader-prefixed id before the plain id.
 */
package jp.co.cyvabex.loader.util;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.cyvabex.loader.Const;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BeanUtil {
	
	/**
	 * logger ログ.
	 */
	private static Log log = LogFactory.getLog(BeanUtil.class);

	/**
	 * アプリケーションコンテキスト
	 */
	private static ClassPathXmlApplicationContext appContext;
	
	/**
	 * Static fields are initialized in source order, so log must stay declared above this line:
	 * the constructor uses it.
	 */
	private static BeanUtil instance = new BeanUtil();
	
	private BeanUtil() {
		
		log.debug("BeanUtil initialize start.");
		
		String fileName = null;
		try {
			fileName = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.SPRING_CONTEXT_KEY);
		} catch (IOException e) {
			log.warn(StackTrace.getString(e));
		}
		if (fileName == null || fileName.length() == 0) {
			fileName = "applicationContext.xml";
		}
		
		// For example, "a.xml,b.xml" loads both files into one base context.
		String[] fileNames = fileName.split(",");
		if (log.isDebugEnabled()) {
			for (String wkFile: fileNames) {
				log.debug("spring context is " + wkFile);
			}
		}
		
		appContext = new ClassPathXmlApplicationContext(fileNames);
		
		String loaderName = "";
		try {
			loaderName = LoaderFactory.getLoaderName();
		} catch (IOException e) {
			log.error(StackTrace.getString(e));
		}
		if (loaderName != null && loaderName.length() > 0) {
			String localContextName = "applicationContext-" + loaderName + ".xml";
			
			try {
				ClassPathXmlApplicationContext wkAppContext
					= new ClassPathXmlApplicationContext(new String[]{localContextName}, appContext);
				appContext = wkAppContext;
			} catch (BeanDefinitionStoreException e) {
				// A missing loader-specific file is normal and leaves the base context in use. Any
				// other definition error closes the base context and sets appContext to null.
				if (e.getMostSpecificCause() instanceof FileNotFoundException) {
					log.info(localContextName + " is not found.");
				} else {
					log.error(StackTrace.getString(e));
					appContext.close();
					appContext = null;
				}
			}
		}
		
		log.debug("BeanUtil initialize end.");
	}
	
	public static BeanUtil getInstance() {
		return instance;
	}
	
	/**
	 * Spring定義Bean取得.
	 * 
	 * @param id Spring定義Bean ID
	 * @return
	 */
	public Object getBean(String id) {
		try {
			// Returning null instead of throwing lets callers treat a missing bean as not
			// configured and substitute their Null implementations.
			return appContext.getBean(id);
		} catch (NoSuchBeanDefinitionException e) {
			log.debug(id + " is not found.");
			return null;
		}
	}
	
	/**
	 * プライベートなBean取得.
	 * ローダー固有のBean(loaderName.beanId)が無い場合、共通のBeanを取得する.
	 * 
	 * @param loaderName ローダー名称
	 * @param beanId BEAN ID
	 * @return
	 */
	public Object getPrivateBean(String loaderName, String beanId) {
		
		// For example, loader "sales" with bean id "dataFilter" first tries "sales.dataFilter",
		// then "dataFilter".
		Object bean = getBean(loaderName + "." + beanId);
		
		if (bean != null) {
			return bean;
		}
		
		return getBean(beanId);
	}
}
