/*
 * Converts a tab-separated text export into rows of an Excel .xls sheet. main reads the file named
 * by the first argument, skips to the line "~End Header" (any case) and the line after it, and
 * splits each later line on tabs. It fills the first sheet of the template named by the second
 * argument from row 28 down, one line per row. The workbook is saved beside the input. copy is a
 * separate helper that duplicates a file byte for byte.
 */
package Converter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class IlluminaConvert {
  public static void main(String[] args) {
    String filename = args[0];
    String template = args[1];

    Vector lines = new Vector();
    BufferedReader inBuf = null;
    String line;
    boolean foundEntry;

    try{
      inBuf = new BufferedReader( new FileReader(filename) ); //file to be converted
      line = "";
      foundEntry = false;

    } catch (Exception e){
      e.printStackTrace();
      return;
    }

    try{
      // Stops at the first line matching the marker, so foundEntry stays false if the file has
      // none.
      while( ((line = inBuf.readLine()) != null) ) {
        if (line.equalsIgnoreCase("~End Header")){
          foundEntry = true;
          break;
        }
      }
    }
    catch( Exception e ){
      System.out.println( "Error in search for end header" );
      try{ inBuf.close(); } catch(IOException x){}
      return;
    }

    try{
      if (foundEntry){
        // skip the first line after the header
        line = inBuf.readLine();
        if (line != null){
          while ((line = inBuf.readLine()) != null){
            System.out.println(line);
            // Limit -1 keeps trailing empty fields, e.g. "1\ta\t2\tb\t\t" yields six fields, so
            // index 5 still exists.
            String[] lineArray = line.split("\t", -1);
            lines.add(lineArray);
          }
        }
        else{
          System.out.println("Error: nothing after header");
        }
      }
      else{
        System.out.println("Error: cannot find end header");
      }
    }
    catch(Exception e){
      System.out.println("Error in reading data");
      return;
    }
    finally{
      // Runs on every path through the read, closing the reader whether or not data was found.
      try{ inBuf.close(); } catch(IOException x){}
    }

    try{

    POIFSFileSystem fs =
      new POIFSFileSystem(new FileInputStream(template)); //Template for output with header.xls

    HSSFWorkbook wb = new HSSFWorkbook(fs);
    HSSFSheet sheet = wb.getSheetAt(0);

    HSSFRow row;

    // data rows start at row 28 of the template
    int i = 28;
    // One past the last row to fill: three data lines fill rows 28, 29 and 30.
    int j = 28+lines.size();

    for(i=28; i<j; i++){
      // getRow returns null for a row the template does not define, so the template must already
      // hold rows 28 onward.
      row = sheet.getRow(i);
      HSSFCell cell0 = row.getCell(0);
      HSSFCell cell1 = row.getCell(1);
      HSSFCell cell2 = row.getCell(2);
      HSSFCell cell3 = row.getCell(3);
      // Column 4 is never written, so field 4 of each line is dropped and the template's cell is
      // kept.
      HSSFCell cell5 = row.getCell(5);
      if (cell0 == null){

        cell0 = row.createCell(0);
      }
      if ( cell1 == null){

        cell1 = row.createCell(1);
      }
      if (cell2 == null){

        cell2 = row.createCell(2);
      }
      if (cell3 == null){

        cell3 = row.createCell(3);
      }
      if(cell5 == null){
        cell5 = row.createCell(5);
      }
      //set types
      cell0.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
      cell1.setCellType(HSSFCell.CELL_TYPE_STRING);
      cell2.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
      cell3.setCellType(HSSFCell.CELL_TYPE_STRING);
      cell5.setCellType(HSSFCell.CELL_TYPE_STRING);
      //put in data
      String[] lineValues = (String[]) lines.get(i-28);
      // Fields 0 and 2 must be integer text; a parse failure jumps to the outer catch and no
      // output file is written.
      cell0.setCellValue(Integer.parseInt(lineValues[0]));
      cell1.setCellValue(lineValues[1]);
       cell2.setCellValue(Integer.parseInt(lineValues[2]));
      cell3.setCellValue(lineValues[3]);
      cell5.setCellValue(lineValues[5]);

    }


    // An input "run.txt" gives "run.txt.Illumina.xls", in the same directory as the input.
    FileOutputStream fileOut = new FileOutputStream(filename+".Illumina.xls");
    wb.write(fileOut);
    fileOut.close();

    }
    catch(Exception e){

      e.printStackTrace();

    }
  }

  static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    // Loops until read returns -1 at end of stream, writing only the len bytes actually read.
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}

}
