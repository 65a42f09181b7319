/*
 * Reports index activity rates from the _ActIndex table. computeMeasures reads each row's
 * cumulative create, delete, find, free and split counters, turns them into changes since the
 * previous run with getDiffMeasure, and adds one five-value measure set per row. The prev_ fields
 * carry the counters between calls and are overwritten from the last row once the loop ends, so
 * every row of the next run is compared against that row.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class ProIdxActivityTest extends ProgressBase{

	/**
	 * These start at -5.0, so on the first run every difference is negative and the split
	 * percentage is reported as -5.0.
	 */
	double prev_idx_create = -5.0;
	double prev_idx_delete = -5.0;
	double prev_idx_find = -5.0;
	double prev_idx_free = -5.0;
	double prev_idx_split = -5.0;

	public ProIdxActivityTest(String[] args) {
		super(args);
	}

	public void computeMeasures(Hashtable params) {

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			String query = "select \"_Index-PartitionId\" Index_PartitionId, \"_Index-Create\" Index_Create, \"_Index-Delete\" Index_Delete, " +
					"\"_Index-Find\" Index_Find, \"_Index-Free\" Index_Free, \"_Index-Splits\" Index_Splits from PUB.\"_ActIndex\"" ;
			con = getConnection();
			System.out.println(connMonitoring);
			try {
				stmt = con.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error : ", entity, " Failed to create Statment" + targetHost);
				e.printStackTrace();

				closeStatement(stmt);
				closeConnnection(con);
				return;
			}
			rs = stmt.executeQuery(query);


			ArrayList measureList = null;
			double index_Create  = 5;
			double index_Delete  = -5;
			double index_Find  = -5;
			double index_Free   = -5;
			double index_Splits = -5;
			double index_split_pct = 0 ;

			while (rs.next()) {

				measureList = new ArrayList();

				index_Create = rs.getDouble ("Index_Create");
				index_Delete = rs.getDouble ("Index_Delete");
				index_Find = rs.getDouble ("Index_Find");
				index_Free = rs.getDouble ("Index_Free");
				index_Splits = rs.getDouble ("Index_Splits");

				if (index_Create > 0 ){
					// Share of index creates that caused a split, e.g. 30 splits over 600 creates
					// gives 5.0.
					index_split_pct = ( index_Splits / index_Create) * 100 ;
				}

				double idx_create = this.getDiffMeasure(index_Create, this.prev_idx_create);
				double idx_delete = this.getDiffMeasure(index_Delete, this.prev_idx_delete);
				double idx_find = this.getDiffMeasure(index_Find, this.prev_idx_find);
				double idx_split = this.getDiffMeasure(index_Splits, this.prev_idx_split);

				// A negative create or split difference, as on the first run, also sets the
				// percentage to -5.0.
				if ( (idx_create < 0 ) || idx_split < 0  ) {
					index_split_pct = -5.0 ;
				}
				
				// Reported order is the create, delete, find and split differences, then the split
				// percentage; the free count is stored but not reported.
				measureList.add(new Double(idx_create));
				measureList.add(new Double(idx_delete));
				measureList.add(new Double(idx_find));
				measureList.add(new Double(idx_split));
				measureList.add(new Double(index_split_pct));
				
				addNewMeasure(measureList);
			}
			
			// Saved after the loop, so a query error before this point leaves the previous
			// baseline in place.
			this.prev_idx_create = index_Create;
			this.prev_idx_delete = index_Delete;
			this.prev_idx_find = index_Find;
			this.prev_idx_free = index_Free;
			this.prev_idx_split = index_Splits;
		
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnnection(con);
			connMonitoring.remove(entity);

		}
	}
	
	// per-second change since the previous run, -5.0 when either value is missing
	private double getDiffMeasure(double newVal, double prevVal) {


		double val = -5.0;

		// E.g. finds going from 5000 to 5300 with timeSinceLastTest at 60 gives 5.0.
		if ( (newVal >= 0) && (prevVal >= 0) ){
			val = newVal - prevVal;
		}
		if (timeSinceLastTest > 0) {
			val /= timeSinceLastTest;
		}
		return val;

	}


	private double getDoubleValue (String val){

		double DEFAULT_VALUE = -5 ;
		double val_double  = DEFAULT_VALUE;
		try {
			val_double = Double.parseDouble(val);
		}
		catch (Exception e) {

		}
		return val_double;


	}

	public static void main(String[] args) throws InterruptedException {
		String[] params = {"-host", "192.168.9.27", "-port", "8003", "-database_name", "sampledb", "-username", "root", "-password", "<password>"};
		ProIdxActivityTest test = new ProIdxActivityTest(params);
		// Polls every 5 seconds until the process is stopped.
		for (;;) {
			test.computeMeasures(new Hashtable());
			Thread.sleep(5000);
		}
	}
}
