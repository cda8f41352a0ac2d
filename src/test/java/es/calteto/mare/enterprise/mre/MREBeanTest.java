package es.calteto.mare.enterprise.mre;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import es.calteto.mare.common.activator.JMSWrapper;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.enterprise.MareLauncher;

/** MREBean runs the ExternalMessages sent to the MRE queue through the local BusinessFacade. */
public class MREBeanTest {

	static final List<String> LOG = new Vector<String>();

	@BeforeClass
	public static void start() throws Exception {
		MareLauncher.start();
		ServicesHelper.getLogService();
		Logger.getLogger("MareLog").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				LOG.add(event.getRenderedMessage());
			}

			public boolean requiresLayout() {
				return false;
			}

			public void close() {
			}
		});
	}

	static boolean logged(String start, String text) {
		synchronized (LOG) {
			for (String line : LOG)
				if (line.startsWith(start) && line.contains(text))
					return true;
		}
		return false;
	}

	@Test
	public void runsMessagesAndSurvivesAFailedOne() throws Exception {
		MareDTO bad = new MareDTO();
		bad.addProperty("name", "nadie");
		MareDTO good = new MareDTO();
		good.addProperty("name", "MRE");
		JMSWrapper.sendMessage(new MareBusinessID("NO_SUCH_PROCESS"), bad, JMSWrapper.QUEUE, "java:openejb/Resource/MREQueue");
		JMSWrapper.sendMessage(new MareBusinessID("SAMPLE_FLAT"), good, JMSWrapper.QUEUE, "java:openejb/Resource/MREQueue");
		String result = "The result was ", failure = "Unable to process message";
		for (int i = 0; i < 100 && !(logged(result, "greeting:Hola MRE") && logged(failure, "NO_SUCH_PROCESS")); i++)
			Thread.sleep(100);
		// the failed process is logged and the next message still runs SAMPLE_FLAT
		assertTrue(logged(failure, "NO_SUCH_PROCESS"));
		assertTrue(logged(result, "greeting:Hola MRE"));
	}
}
