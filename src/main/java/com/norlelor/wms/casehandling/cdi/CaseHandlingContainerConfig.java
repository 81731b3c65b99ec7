/*
 * Constructor order matters here. The container is built and assigned before the config binds
 * itself to the thread. The startup extension is fetched through get() only after that, since
 * get() reads the container field. Every engine lookup afterwards goes through the same container
 * instance.
 */
package com.norlelor.wms.casehandling.cdi;

import com.norlelor.wms.casehandling.service.dao.config.CaseTimestampConnectionDAO;
import com.norlelor.wms.casehandling.service.dao.config.template.XmlCaseTimestampConnectionDAO;
import com.norlelor.wms.casehandling.spi.CasePhaseHandling;
import com.norlelor.wms.casehandling.spi.SequenceGeneratorHandler;
import com.norlelor.wms.casehandling.spi.TransactionHandling;
import com.norlelor.wms.casehandling.spi.context.UserProfile;

import javax.sql.DataSource;

import org.hrodberaht.inject.InjectContainer;
import org.hrodberaht.inject.InjectionRegisterScan;
import org.hrodberaht.inject.extension.cdi.CDIContainerConfigBase;
import org.hrodberaht.inject.register.RegistrationModuleAnnotation;
import org.hrodberaht.inject.spi.ThreadConfigHolder;

/**
 * Starts the engine: builds the container from the engine's classes and the embedding
 * application's DataSource ("ArendeDB") and SPI implementations, binds itself to the thread and
 * initialises the caches and the datasource check through ContainerStartUpExtension.
 */
public class CaseHandlingContainerConfig extends CDIContainerConfigBase {

	private final InjectContainer container;

	public CaseHandlingContainerConfig(DataSource dataSource, final UserProfile userProfile,
			final TransactionHandling transactionHandling,
			final SequenceGeneratorHandler sequenceGeneratorHandler,
			final CasePhaseHandling casePhaseHandling) {
		registerResource("ArendeDB", dataSource);
		InjectionRegisterScan register = new InjectionRegisterScan();
		register.registerBasePackageScan("com.norlelor.wms.casehandling");
		// Binds the CaseTimestampConnectionDAO interface explicitly to its XML-backed
		// implementation, on top of the package scan.
		register.register(CaseTimestampConnectionDAO.class, XmlCaseTimestampConnectionDAO.class);
		// The SPI objects come from the embedding application. They are registered as ready-made
		// instances rather than as classes for the container to construct.
		register.getInnerContainer().register(new RegistrationModuleAnnotation() {
			@Override
			public void registrations() {
				register(UserProfile.class).withInstance(userProfile);
				register(TransactionHandling.class).withInstance(transactionHandling);
				register(SequenceGeneratorHandler.class).withInstance(sequenceGeneratorHandler);
				register(CasePhaseHandling.class).withInstance(casePhaseHandling);
			}
		});
		container = register.getInjectContainer();
		// Binds this config to the calling thread, so callbacks running there, such as
		// ExampleTransactionHandling, can reach the engine through ThreadConfigHolder.
		ThreadConfigHolder.set(this);
		get(ContainerStartUpExtension.class).afterBeanDiscovery(null);
	}

	@Override
	public InjectContainer getActiveContainer() {
		return container;
	}

	/**
	 * An engine service or class from the container, e.g. CaseHandlingService.
	 */
	public <T> T get(Class<T> serviceClass) {
		return container.get(serviceClass);
	}
}
