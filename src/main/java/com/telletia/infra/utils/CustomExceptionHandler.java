package com.telletia.infra.utils;

/**
 * Default uncaught exception handler: posts the stack trace to the log URL, then hands the
 * exception on to the handler that was the default before it.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private static final long POST_WAIT = 10000;

	private final Thread.UncaughtExceptionHandler previousHandler;
	private final String logUrl;
	private final String identifierText;

	/**
	 * @param logUrl where to post; null means AppGenUtils.LOG_URL as it is when the crash happens
	 * @param identifierText sent as the version name
	 */
	public CustomExceptionHandler(String logUrl, String identifierText)
	{
		this.logUrl = logUrl;
		this.identifierText = identifierText;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(final Thread thread, final Throwable ex)
	{
		MyLog.printException(this, ex, "uncaught in thread " + thread.getName());
		// Posted on a thread of its own (no network on the main thread) and waited for, since the
		// process may end as soon as the previous handler runs.
		Thread poster = new Thread("CustomExceptionHandler")
		{
			public void run()
			{
				AppGenUtils.postErrorToServer(logUrl != null ? logUrl : AppGenUtils.LOG_URL, ex,
						"Uncaught exception in thread " + thread.getName(), null, identifierText, true);
			}
		};
		poster.start();
		try
		{
			poster.join(POST_WAIT);
		}
		catch (InterruptedException e)
		{
			MyLog.printException(this, e);
		}
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
	}
}
