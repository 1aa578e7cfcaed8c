/*
 * Tests a converter that reads a text run file, finds the header end marker and writes the
 * tab-separated data lines after the column line into rows of an Excel template. Each test calls
 * convert, which writes the text to a temporary file and runs main with standard output captured.
 * Then output opens the workbook saved beside that file with the ".Illumina.xls" suffix and
 * returns its first sheet, so convert must run first.
 */
package Converter;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IlluminaConvertTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Set by every convert call and read by output, so output always sees the latest input.
   */
  private File input;

  /** Runs the converter on the given input text and returns what it printed. */
  private String convert(String text) throws Exception {
    input = tmp.newFile();
    Files.write(input.toPath(), text.getBytes("UTF-8"));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Captures printed error messages for the tests to check, and the finally block restores the
    // real stream even if main throws.
    System.setOut(new PrintStream(printed, true));
    try {
      IlluminaConvert.main(new String[] {input.getPath(), "Template for output with header.xls"});
    } finally {
      System.setOut(out);
    }
    return printed.toString("UTF-8");
  }

  private HSSFSheet output() throws Exception {
    try (FileInputStream in = new FileInputStream(input.getPath() + ".Illumina.xls")) {
      return new HSSFWorkbook(in).getSheetAt(0);
    }
  }

  /**
   * One preamble line, the marker, then one column line that is not copied.
   */
  private static final String HEADER = "a\n~End Header\ncolumns\n";

  @Test
  public void convertsDataLinesIntoTemplate() throws Exception {
    convert(new String(Files.readAllBytes(Paths.get("src/test/resources/run.txt")), "UTF-8"));
    HSSFSheet sheet = output();
    assertEquals("Illumina output", sheet.getRow(0).getCell(0).getStringCellValue());
    Object[][] expected = {{1.0, "S1", 7.0, "A01", "G1"}, {2.0, "S2", 8.0, "B01", "G2"}};
    // Sheet columns for the five checked fields. The fifth input field is not written, so cell 4
    // must stay empty.
    int[] columns = {0, 1, 2, 3, 5};
    for (int r = 0; r < 2; r++) {
      // Data starts at sheet row 28, and an empty cell 0 in row 30 shows only two rows were
      // written.
      HSSFRow row = sheet.getRow(28 + r);
      for (int c = 0; c < 5; c++) {
        HSSFCell cell = row.getCell(columns[c]);
        if (expected[r][c] instanceof Double) {
          assertEquals(HSSFCell.CELL_TYPE_NUMERIC, cell.getCellType());
          assertEquals((Double) expected[r][c], cell.getNumericCellValue(), 0);
        } else {
          assertEquals(HSSFCell.CELL_TYPE_STRING, cell.getCellType());
          assertEquals(expected[r][c], cell.getStringCellValue());
        }
      }
      assertNull(row.getCell(4));
    }
    assertNull(sheet.getRow(30).getCell(0));
  }

  @Test
  public void findsTheMarkerOnlyAsAWholeLineInAnyCase() throws Exception {
    convert("a\n~end HEADER\ncolumns\n5\tS\t6\tC01\tz\tG\n");
    assertEquals(5, output().getRow(28).getCell(0).getNumericCellValue(), 0);
    // A leading space keeps the line from matching the marker.
    assertTrue(convert("a\n ~End Header\ncolumns\n5\tS\t6\tC01\tz\tG\n")
        .contains("Error: cannot find end header"));
    assertTrue(convert("a\n~End Header\n").contains("Error: nothing after header"));
  }

  @Test
  public void writesABlankSixthFieldAsEmpty() throws Exception {
    convert(HEADER + "3\tS3\t4\tC01\tz\t\n");
    assertEquals("", output().getRow(28).getCell(5).getStringCellValue());
  }

  @Test
  public void badDataLineLeavesNoOutput() throws Exception {
    // A first field of 1.5, a third field of x, or only four fields each leave no output file,
    // even after a good line.
    for (String line : new String[] {"1.5\tS\t2\tA01\tx\tG", "1\tS\tx\tA01\tx\tG", "1\tS\t2\tA01"}) {
      convert(HEADER + "1\tS\t2\tA01\tx\tG\n" + line + "\n");
      assertFalse(line, new File(input.getPath() + ".Illumina.xls").exists());
    }
  }
}
