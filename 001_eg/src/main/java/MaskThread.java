/**
 * Hides what is typed at a console prompt: after printing the prompt it keeps overwriting the
 * last character on the line with a '*' until stopMasking() is called.
 */
public class MaskThread implements Runnable
{
	private volatile boolean masking = true;

	private char echoChar = '*';

	public MaskThread(String prompt)
	{
		System.out.print(prompt);
	}

	public void run()
	{
		Thread me = Thread.currentThread();
		int priority = me.getPriority();
		// Top priority, so that the overwrite keeps pace with typing. The old priority is put back
		// in finally.
		me.setPriority(Thread.MAX_PRIORITY);
		try
		{
			while (masking)
			{
				// "\010" is a backspace: it steps back over the typed character and prints the
				// echo char in its place.
				System.out.print("\010" + echoChar);
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					masking = false;
				}
			}
		}
		finally
		{
			me.setPriority(priority);
		}
	}

	public void stopMasking()
	{
		masking = false;
	}
}
