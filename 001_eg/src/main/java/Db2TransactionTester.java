/*
 * Runs a set of transaction tests on a repeating schedule and hands their results on as
 * tab-separated rows. startTester turns each argument line into a Db2TransactionTest through
 * generateTest, which also records each distinct port. It then writes the frequency and calls
 * start(). run loops until updateTester returns null. Each pass executes every valid test,
 * flattens each result set into one row, passes all rows with mgrIp and mgrPortNo to
 * outputResults, then waits through suspendTesterForPeriod.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class Db2TransactionTester extends EgDb2Tester {

    public Db2TransactionTester(ThreadGroup tg, String entity,
			      EgMainAgent parent, String mgrIp , String mgrPortNo, Long startTime) 

    {
	super(tg, entity, "Db2TransactionTest", parent);

	this.mgrIp=mgrIp;
	this.mgrPortNo=mgrPortNo;
    }

    public void startTester(String[] args, Integer period) 

    {
	measurePeriod=period;

        tests = new Db2TransactionTest[args.length];

        for(int index=0;index<args.length;index++)

	    tests[index] = generateTest(args[index]);
	
        writeDb2Frequency(measurePeriod);

        start();
    }

    public EgTest generateTest(String line)

    {

	StringTokenizer st1 = new StringTokenizer(line, " ");

	String []temp = new String[st1.countTokens()];
	
	int curIdx = 0;

	while(st1.hasMoreTokens())

	    temp[curIdx++] = st1.nextToken();			
			
	// Each line needs at least four space-separated tokens, and the fourth is the port; a shorter
	// line throws ArrayIndexOutOfBoundsException here.
	String portNo=temp[3];
		
	// arrPort keeps each port once, however many tests share it.
	if (arrPort.indexOf(portNo)==-1)
	    arrPort.add(portNo);

	return new Db2TransactionTest(temp);
    }
	
    public void run()

    {
	long    sleepTime=-1;

	initializeEgTester(); 

	int cnt=1, outputCount=0;

	String[] keyArr = null;
	String[] finalOutput=null;
		
	for(;;)

	    {


		ArrayList outputList = new ArrayList();
				
		tests=updateTester(tests);

		if (tests == null) 

		    {
											
			System.out.println(entity+": STOPPING TESTER!");
				
			return;
		    } 
		
		for(int i=0;i<tests.length;i++)
			
		    { 

			if (!tests[i].isValid)

			    continue;

			// A failed test is logged, but its results are still read below.
			if (!tests[i].executeTest())
			    
			    logToErrorFile("ERROR", entity, tests[i].errorMsg);


			Enumeration keys = tests[i].results.keys();
				
			while ( keys.hasMoreElements() )

			    {
				

				String keyTemp = (String)keys.nextElement();

				EgResultSet egResults = (EgResultSet)tests[i].results.get(keyTemp);
				
				String[] lineArr = getSiteAndInfo(egResults.index);
				
				// A result whose index has no site information produces no row.
				if (lineArr==null)
					
				    continue;
					
				String data=null;

				data = tests[i].reportingName+"\t"+tests[i].portNo; // appended port no					
						
				// Row layout: name, port, two site fields, host, test time, then one
				// value-and-state pair per measure, all tab-separated, so two measures add four
				// trailing fields.
				data=data+"\t"+lineArr[0]+"\t"+lineArr[1]+"\t"+tests[i].measurementHost+"\t"+tests[i].testDateAndTime;
					
				for(int k=0;k<egResults.values.length;k++)
		
				    data=data+"\t"+egResults.values[k]+"\t"+egResults.thresholds[k].state;
				    
				outputList.add(data);
 
				verifyResults(tests[i].reportingName,tests[i].portNo,tests,outputList,data,keyArr);

			    }
		    }

		outputCount=outputList.size();

		finalOutput=new String[outputCount];

		for (int l=0; l<finalOutput.length; l++)

		    finalOutput[l]=(String)outputList.get(l);

		outputResults(finalOutput,mgrIp, mgrPortNo);

		sleepTime=getNextPeriod(measurePeriod);
				
		writeDb2Frequency(measurePeriod);

		suspendTesterForPeriod(sleepTime);

		outputCount=0;
		    
	    }							
    }
}
