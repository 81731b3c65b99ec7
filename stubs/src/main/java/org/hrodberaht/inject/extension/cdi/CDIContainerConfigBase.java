package org.hrodberaht.inject.extension.cdi;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.hrodberaht.inject.InjectContainer;
import org.hrodberaht.inject.internal.annotation.AnnotationInjection;
import org.hrodberaht.inject.internal.annotation.DefaultInjectionPointFinder;
import org.hrodberaht.inject.internal.annotation.InjectionPoint;
import org.hrodberaht.inject.internal.annotation.InjectionUtils;
import org.hrodberaht.inject.internal.annotation.ReflectionUtils;
import org.hrodberaht.inject.internal.annotation.creator.InstanceCreatorDefault;
import org.hrodberaht.inject.spi.InjectionInstanceCreator;
import org.hrodberaht.inject.spi.InjectionPointFinder;
import org.hrodberaht.inject.spi.ThreadConfigHolder;

/**
 * Stand-in for the CDI container config base of the org.hrodberaht inject container (a version
 * that no registry serves). It hands on to the served org.hrodberaht:inject 1.2.0: a subclass
 * builds that container and returns it from getActiveContainer. It installs an
 * injection point finder that injects a singleton's fields and runs javax.annotation.PostConstruct
 * methods once per instance (the 1.2.0 container would do both again each time it hands out a
 * singleton) and, before they run,
 * sets every @Resource(name=...) field to the resource registered under that name on the config
 * bound to the current thread (ThreadConfigHolder).
 */
public abstract class CDIContainerConfigBase {

	/**
	 * The class the container created an instance of last on this thread; the container walks
	 * that instance's injection points next.
	 */
	private static final ThreadLocal<Class<?>> CREATED = new ThreadLocal<Class<?>>();

	private final Map<String, Object> resources = new HashMap<String, Object>();

	protected CDIContainerConfigBase() {
		InjectionPointFinder.setInjectionFinder(new ResourceInjectionPointFinder());
		InjectionInstanceCreator.changeInstanceCreator(new InstanceCreatorDefault() {
			@Override
			public Object createInstance(Constructor constructor, Object... args) {
				Object instance = super.createInstance(constructor, args);
				CREATED.set(constructor.getDeclaringClass());
				return instance;
			}
		});
	}

	public abstract InjectContainer getActiveContainer();

	/**
	 * Makes the resource available to @Resource fields with this name.
	 */
	protected void registerResource(String name, Object resource) {
		resources.put(name, resource);
	}

	/**
	 * The 1.2.0 container calls extendedInjection after field injection and before the post
	 * construct method.
	 */
	private static class ResourceInjectionPointFinder extends DefaultInjectionPointFinder {

		private final Set<Object> constructed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

		@Override
		protected boolean hasPostConstructAnnotation(Method method) {
			return method.isAnnotationPresent(PostConstruct.class) || super.hasPostConstructAnnotation(method);
		}

		/**
		 * A singleton's points are walked only right after the container created the instance,
		 * not each time it hands the instance out.
		 */
		@Override
		public List<InjectionPoint> findInjectionPoints(final Class serviceClass, AnnotationInjection injection) {
			List<InjectionPoint> points = super.findInjectionPoints(serviceClass, injection);
			if (!InjectionUtils.isSingleton(serviceClass)) {
				return points;
			}
			return new ArrayList<InjectionPoint>(points) {
				@Override
				public Iterator<InjectionPoint> iterator() {
					boolean created = CREATED.get() == serviceClass;
					CREATED.remove();
					return created ? super.iterator() : Collections.<InjectionPoint>emptyIterator();
				}
			};
		}

		/**
		 * None for the container to run; extendedInjection runs it, once per instance.
		 */
		@Override
		public Method findPostConstruct(Class serviceClass) {
			return null;
		}

		@Override
		public void extendedInjection(Object service) {
			injectResources(service);
			Method postConstruct = super.findPostConstruct(service.getClass());
			if (postConstruct != null && constructed.add(service)) {
				ReflectionUtils.invoke(postConstruct, service);
			}
		}

		private void injectResources(Object service) {
			CDIContainerConfigBase config = (CDIContainerConfigBase) ThreadConfigHolder.get();
			if (config == null) {
				return;
			}
			for (Class<?> type = service.getClass(); type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					Resource resource = field.getAnnotation(Resource.class);
					if (resource != null && config.resources.containsKey(resource.name())) {
						try {
							field.setAccessible(true);
							field.set(service, config.resources.get(resource.name()));
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		}
	}
}
