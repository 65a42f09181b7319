/*
 * Reads three Oracle file I/O settings from the collected values and adds them as one measure row.
 * The constructor declares three measures and takes the instance from the info parameter, and main
 * runs one collection from the command-line arguments.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraIOInfo_cf extends OraServerBase {
    
    public OraIOInfo_cf(String[] args){
        super(args);
        setMeasureCount(3);
        setConfigInfoTestFlag(false);
        setSid(getValueForParam("info"));
    }
    
    public void computeMeasures(Hashtable htParams){
        String def = null;
        
        // When value collection fails, the config error flag is set and nothing is added; an empty
        // result also adds no row.
        if(!computeValues()){
            configError = true;
            return;
        }
        if(!datacoll.isEmpty()){
            ArrayList alMeasures = new ArrayList();
            alMeasures.add(checkNull((String)datacoll.get("file_mapping"),def));
            alMeasures.add(checkNull((String)datacoll.get("filesystemio_options"),def));
            alMeasures.add(checkNull((String)datacoll.get("fileio_network_adapters"),def));
            addNewMeasure(alMeasures);
        }
        
    }
    
    public static void main(String[] args)throws Exception{
        Hashtable htParams = new Hashtable();
        OraIOInfo_cf disk = new OraIOInfo_cf(args);
        disk.computeMeasures(htParams);
        return;
    }
}
