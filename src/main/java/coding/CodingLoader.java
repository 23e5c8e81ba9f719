/*
 * Builds a list of coding blocks from a text description kept in a RAR archive that ships as a raw
 * resource, then matches raw block bytes against that list. The constructor creates blocks and
 * calls loadCoding. loadCoding copies the archive to the cache directory, extracts one text entry,
 * and parses its lines into CodingBlock objects, each holding CodingField entries and their
 * candidate CodingValue lists. checkBlock only gives results after that load. It finds the block
 * whose size equals the given index, slices each field's bytes out of the data and marks which
 * candidate values match. blocks is the state shared by parsing and matching.
 */
package coding;

import android.content.Context;
import android.util.Log;

import com.e39.ak.e39ibus.app.IbusCommandHandler;
import com.e39.ak.e39ibus.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

public class CodingLoader {
    /**
     * Supplies both the raw resources and the cache directory used by every file step.
     */
    Context context;

    /**
     * Runs the whole load at once, so a new loader already holds parsed blocks. IO and archive
     * errors are only printed, leaving blocks empty or partly filled. CloneNotSupportedException
     * from loadCoding reaches the caller.
     */
    public CodingLoader(String variant, int coding, Context context) throws CloneNotSupportedException {
        this.context = context;
        int codingIndex = coding;

        if(variant.contains("LCM")){
        }else if(variant.contains("GM")) {
        }else if(variant.contains("DSP")) {
        }

        // Must exist before loadCoding runs, because parsing appends to it.
        blocks = new ArrayList<>();
        try {
            loadCoding(codingIndex, variant);
        } catch (IOException | RarException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tests the one bit named by a single-bit hex mask. For example, mask "10" with psw 0x35 gives
     * 0x35 & 0x10 = 16, so the result is true.
     */
    boolean isBitSet(String mask, int psw) {
        switch (mask) {
            case "01":
                return (psw & 0x01) == 1;
            case "02":
                return (psw & 0x02) == 2;
            case "04":
                return (psw & 0x04) == 4;
            case "08":
                return (psw & 0x08) == 8;
            case "10":
                return (psw & 0x10) == 16;
            case "20":
                return (psw & 0x20) == 32;
            case "40":
                return (psw & 0x40) == 64;
            case "80":
                return (psw & 0x80) == 128;
        }
        // Any mask other than the eight single-bit ones, such as "03" or "FF", gives false.
        return false;
    }
    /**
     * Marks the matched flag of every candidate value in one block and returns this. It returns
     * null if any step throws.
     */
    CodingLoader checkBlock(int[] blockData,int index){
        try {
            System.out.println("Blocknummer "+index);
            boolean blockFound = false;
            for(int re =0;re < blocks.size(); re++){
                // The flag stays set once found, but the method returns after handling the first
                // matching block. If no block matches, the loop ends and this is returned
                // unchanged.
                if(index == blocks.get(re).size){
                    blockFound = true;
                }
                if(blockFound) {
                    for (int aktei = 0; aktei < blocks.get(re).entries.size(); aktei++) {
                        // valueCount is the field's byte length and the field name, read as hex,
                        // is its start offset in blockData. For example, name "0A" with valueCount
                        // 2 slices blockData[10..12).
                        int adresse = blocks.get(re).entries.get(aktei).valueCount;
                        int wordadr = Integer.parseInt(blocks.get(re).entries.get(aktei).name, 16);

                        System.out.println(blocks.get(re).entries.get(aktei).description + " Byteadr " + Integer.toHexString(adresse) + " Wordadr " + wordadr + " SizeOfPSW " + blocks.get(re).entries.get(aktei).values.size());
                        System.out.println("Coding block "+Arrays.toString(blockData)+" Length "+blockData.length);
                        // copyOfRange pads with zeros past the end of blockData. A start offset
                        // beyond the length throws, which ends in the null return.
                        int[] block = Arrays.copyOfRange(blockData,wordadr,adresse+wordadr);
                        for (int psw = 0; psw < blocks.get(re).entries.get(aktei).values.size(); psw++) {
                            // An FF mask compares whole values. A value such as "01,FF" loses its
                            // commas, is parsed by parseHexBytes and must equal the slice element
                            // by element.
                            if (blocks.get(re).entries.get(aktei).mask.equals("FF")) {
                                int[] ba = IbusCommandHandler.parseHexBytes((blocks.get(re).entries.get(aktei).values.get(psw).hexValue.replaceAll(",", "")));
                                blocks.get(re).entries.get(aktei).values.get(psw).matched = Arrays.equals(ba, block);
                                boolean bova = blocks.get(re).entries.get(aktei).values.get(psw).matched;
                                System.out.println(blocks.get(re).entries.get(aktei).description + " " + blocks.get(re).entries.get(aktei).values.get(psw).valueName);
                                System.out.println(Arrays.toString(ba));
                                System.out.println(Arrays.toString(block) + " " + blocks.get(re).entries.get(aktei).values.get(psw).matched);
                            } else if (blocks.get(re).entries.get(aktei).mask.contains("01") || blocks.get(re).entries.get(aktei).mask.contains("02") || blocks.get(re).entries.get(aktei).mask.contains("04") || blocks.get(re).entries.get(aktei).mask.contains("08") || blocks.get(re).entries.get(aktei).mask.contains("10") || blocks.get(re).entries.get(aktei).mask.contains("20") || blocks.get(re).entries.get(aktei).mask.contains("40") || blocks.get(re).entries.get(aktei).mask.contains("80")) {
                                // Only the first byte is tested. A value containing "01" matches a
                                // set bit; any other value matches a clear bit.
                                boolean bitSet = isBitSet(blocks.get(re).entries.get(aktei).mask, block[0]);
                                // Example: mask "08" with block[0] 0x0C has the bit set, so a
                                // value "01" matches and a value "00" does not.
                                blocks.get(re).entries.get(aktei).values.get(psw).matched = blocks.get(re).entries.get(aktei).values.get(psw).hexValue.contains("01") == bitSet;
                                System.out.println("" + blocks.get(re).entries.get(aktei).description + " " + blocks.get(re).entries.get(aktei).values.get(psw).valueName + " " + blocks.get(re).entries.get(aktei).values.get(psw).hexValue + " " + blocks.get(re).entries.get(aktei).values.get(psw).matched);
                            } else {
                                // A mask whose low hex digit is 0, such as "30", covers the upper
                                // nibble, so the value is shifted to line up. Value "2" becomes
                                // 0x20; with block[0] 0x25, 0x25 & 0x30 = 0x20 and the value
                                // matches. A mask such as "0C" uses the value unshifted.
                                boolean dub = blocks.get(re).entries.get(aktei).mask.charAt(1) == '0';
                                int mask = Integer.parseInt(blocks.get(re).entries.get(aktei).mask, 16);
                                int pwi = Integer.parseInt(blocks.get(re).entries.get(aktei).values.get(psw).hexValue, 16);
                                if (dub) {
                                    pwi = pwi << 4;
                                }
                                int masked = block[0] & mask;
                                // This branch only ever sets matched to true, so a value that does
                                // not match keeps whatever it held before.
                                if (pwi == masked) {
                                    blocks.get(re).entries.get(aktei).values.get(psw).matched = true;
                                }
                                System.out.println("" + blocks.get(re).entries.get(aktei).description + " " + blocks.get(re).entries.get(aktei).values.get(psw).valueName + " " + blocks.get(re).entries.get(aktei).values.get(psw).hexValue + " " + blocks.get(re).entries.get(aktei).values.get(psw).matched);
                                Log.e("CodingData", "masked " + masked + " pswBits " + pwi);
                            }
                        }
                    }
                    return this;
                }
            }
            return this;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception while comparing gives null instead of this, for example a name that is not
        // hex or a slice start past the end of blockData.
        return null;
    }


    /**
     * Filled by loadCoding in file order. Each CodingBlock's entries hold its fields in the order
     * their records appear.
     */
    public ArrayList<CodingBlock> blocks;

    /**
     * Copies a raw resource into the cache directory under its resource entry name and returns
     * that name, which loadCoding then resolves against the cache directory. The name is returned
     * whether or not a copy was made.
     */
    public String copyResource(int resource) {
        Log.i("Test", "Setup::copyResources");
        InputStream is;
        OutputStream os;
        String name = "";

        try {
            is = context.getResources().openRawResource(resource);
            name = context.getResources().getResourceEntryName(resource);

            File file = new File(name);
            // The existence check treats name as a path relative to the working directory, while
            // the copy itself goes into the cache directory.
            if (!file.exists()) {
                os = new FileOutputStream(new File(context.getCacheDir(),name));
                byte[] data = new byte[1024];
                int bytesRead = 0;
                // read returns -1 at end of stream. Only bytesRead bytes of each 1024-byte chunk
                // are written, so the last partial chunk is copied exactly.
                while ((bytesRead = is.read(data, 0, data.length)) != -1) {
                    os.write(data, 0, bytesRead);
                }
                is.close();
                os.close();
                return name;
            }
        } catch (IOException exe) {
            Log.i("Test", "Setup::copyResources - " + exe.getMessage());
        }


        return name;
    }

    /**
     * Extracts the coding description from the bundled archive and parses it into blocks.
     * @throws RarException
     * @throws IOException
     * @throws CloneNotSupportedException
     */
    void loadCoding(int coding, String variant) throws RarException, IOException, CloneNotSupportedException {
        int len = ("" + coding).length();


        // The archive reader is given a File, so the archive is first copied out of the raw
        // resources into the cache directory.
        String name = copyResource(R.raw.data);
        String dspfile = null;
        File rarFile = new File(context.getCacheDir(),name);
        Archive archive = null;
        {
            archive = new Archive(rarFile);
        }
        archive.setPassword("6t>sw)q;2(jFF:We5%k°");


        Archive arshivstr = archive;
        // Scans the entry headers for the one entry named DSP2.C02.txt, extracts it into the cache
        // directory and stops. dspfile stays null when no entry has that name.
        for (Object header : arshivstr.getFileHeaders()) {
            FileHeader fheader = (FileHeader) header;
            String fileName = fheader.getFileName();


            Log.i("fileheader", fileName);
            if (fileName.equals("DSP2.C02.txt")) {
                try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir().getPath(), fileName))) {
                    arshivstr.extractFile(fheader, out);
                }
                dspfile = fileName;
                File codingfile = new File(context.getCacheDir(),fileName);
                Log.i("fileheader",codingfile.exists() +" "+codingfile.getName());
                break;
            }
        }
        archive.close();
        // The archive copy is removed once the entry is extracted, so each load copies it again
        // from resources.
        rarFile.delete();
        InputStream isdsp = null;
        if(variant.contains("LCM")){

        }else if(variant.contains("GM")) {
        }else if(variant.contains("DSP")){
            if(coding ==1) {
                isdsp = context.getResources().openRawResource(R.raw.dec01);
            }else if(coding ==2){
                isdsp = context.getResources().openRawResource(R.raw.dec02);
            }
        }
        if (isdsp != null) {
            isdsp.close();
        }
        // The parse below reads the entry extracted above, whatever the variant and coding values
        // are.
        InputStream is = new FileInputStream(new File(context.getCacheDir(),dspfile));
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader bi = new BufferedReader(isr);

        String line = "";

        try {
            // Holds the last block number, read as hex. It is the default address for fields whose
            // address token is empty.
            int globalcounter = 0;
            // The block and field under construction. Each is added to its parent only when the
            // next record of its kind, or the end of the file, closes it.
            CodingBlock cblock = null;
            CodingField cfield = null;
            while ((line = bi.readLine()) != null) {

                // Tokens are split on single spaces, so two adjacent spaces give an empty token;
                // an empty token 2 is how a record omits its number or address. Braces and
                // parentheses are stripped, so "(0A)" reads as "0A".
                String[] splitted = line.split(" ");
                for (int i4 = 0; i4 < splitted.length; i4++) {
                    splitted[i4] = splitted[i4].replace("{", "");
                    splitted[i4] = splitted[i4].replace("}", "");
                    splitted[i4] = splitted[i4].replace("(", "");
                    splitted[i4] = splitted[i4].replace(")", "");


                }

                // Block record: token 2 is the block number in hex, token 4 the length in hex and
                // token 5 the quoted name.
                if (splitted[0].equals("CODIERDATENBLOCK")) {
                    // Flushes the pending field into the previous block before a new block starts.
                    // cfield is cleared so it is not also added to the new block.
                    if(cblock != null){
                        if(cfield != null){
                            cblock.entries.add(cfield);
                        }
                        blocks.add(cblock);
                        cfield = null;
                    }

                    if (!splitted[2].equals("")) {
                        // Example: token 2 "03" sets the counter to 3, and a following block
                        // record with an empty token 2 gets 4.
                        globalcounter = Integer.parseInt(splitted[2], 16);
                    } else {
                        globalcounter++;
                    }

                    int blocklen = Integer.parseInt(splitted[4], 16);
                    String blockname = splitted[5].replace("\"", "");
                    cblock = new CodingBlock(blockname, blocklen, globalcounter);
                }

                // Field record using tokens 2 to 9 and 11; token 10 is not read. It closes the
                // previous field and needs an earlier block record, because cblock is used.
                if (splitted[0].equals("PARZUWEISUNG_FSW")) {
                    if(cfield != null){
                        cblock.entries.add(cfield);
                    }
                    cfield = new CodingField();
                    boolean placeholder = splitted[2].equals(cfield.placeholder);
                    if(!splitted[2].equals("")) {
                        cfield.address = Integer.parseInt(splitted[2], 16);
                    }else{
                        cfield.address = globalcounter;
                    }
                    cfield.name = splitted[3];
                    // Read as hex, this is the number of comma-separated bytes a complete value
                    // must have. For example, "02" means values such as 00,01.
                    cfield.valueCount =  Integer.parseInt(splitted[4], 16);
                    cfield.type = splitted[5];
                    cfield.category = splitted[6];
                    cfield.mask = splitted[7];
                    cfield.group = splitted[8];
                    cfield.option = splitted[9];

                    cfield.description = splitted[11];
                }

                // Starts a new candidate value from token 2 (position), token 3 (first hex bytes)
                // and token 5 (name). Token 4 is not read.
                if (splitted[0].equals("PARZUWEISUNG_PSW1")) {
                    try {
                    cfield.resetValue();
                    if (splitted.length > 2) {
                        cfield.currentValue.position = splitted[2];
                    }
                    if (splitted.length > 3) {
                        cfield.currentValue.hexValue = (splitted[3]);
                    }
                    if (splitted.length > 5) {
                        cfield.currentValue.valueName = (splitted[5]);
                    }
                    // A value is stored only once it has valueCount bytes; otherwise PSW2 lines
                    // append the rest. A repeated byte pattern is merged by appending its name
                    // after a comma, so two values 00 named A and B become one entry named "A,B".
                    if (cfield.currentValue.hexValue.split(",").length == cfield.valueCount) {
                        boolean bol = false;
                        for (int oi = 0; oi < cfield.values.size(); oi++) {
                            if (cfield.values.get(oi).hexValue.equals(cfield.currentValue.hexValue)) {
                                bol = true;
                                cfield.values.get(oi).valueName += ("," + cfield.currentValue.valueName);
                                break;

                            }
                        }
                        if (!bol) {
                            cfield.values.add(cfield.currentValue);

                        }
                    }

                    int length = cfield.currentValue.hexValue.split(",").length;
                    }catch (Exception e){
                        // Any failure in this record is printed and only this line is skipped, for
                        // example no current field or no hex token.
                        e.printStackTrace();
                    }

                }
                // Same layout and handling as the PARZUWEISUNG_FSW record.
                if (splitted[0].equals("PARZUWEISUNG_DIR")) {
                    if(cfield != null){
                        cblock.entries.add(cfield);
                    }
                    cfield = new CodingField();
                    boolean placeholder = splitted[2].equals(cfield.placeholder);
                    if(!splitted[2].equals("")) {
                        cfield.address = Integer.parseInt(splitted[2], 16);
                    }else{
                        cfield.address = globalcounter;
                    }
                    cfield.name = splitted[3];
                    cfield.valueCount =  Integer.parseInt(splitted[4], 16);
                    cfield.type = splitted[5];
                    cfield.category = splitted[6];
                    cfield.mask = splitted[7];
                    cfield.group = splitted[8];
                    cfield.option = splitted[9];

                    cfield.description = splitted[11];

                }

                if (splitted[0].equals("PARZUWEISUNG_PSW2")) {
                    // Adds one more byte from token 2 to the value begun by the last PSW1 line.
                    // With valueCount 3, PSW1 "01" then PSW2 "02" and "03" give "01,02,03", which
                    // is then merged or added as in PSW1. Errors here are not caught per line.
                    cfield.currentValue.hexValue += "," + splitted[2];
                    if (cfield.currentValue.hexValue.split(",").length == cfield.valueCount) {
                        boolean bol = false;
                        for (int oi = 0; oi < cfield.values.size(); oi++) {
                            if (cfield.values.get(oi).hexValue.equals(cfield.currentValue.hexValue)) {
                                cfield.values.get(oi).valueName += ("," + cfield.currentValue.valueName);
                                bol = true;
                                break;
                            }
                        }
                        if (!bol) {
                            cfield.values.add(cfield.currentValue);
                        }
                    }
                    int length = cfield.currentValue.hexValue.split(",").length;

                }
                // Field record with a shorter layout: the address and valueCount rules are the
                // same, category and mask come from tokens 5 and 6, and type, group and option
                // stay null.
                if (splitted[0].equals("UNBELEGT1")) {
                    if(cfield != null){
                        cblock.entries.add(cfield);
                    }
                    cfield = new CodingField();
                    boolean placeholder = splitted[2].equals(cfield.placeholder);
                    if(!splitted[2].equals("")) {
                        cfield.address = Integer.parseInt(splitted[2], 16);
                    }else{
                        cfield.address = globalcounter;
                    }
                    cfield.name = splitted[3];
                    cfield.valueCount =  Integer.parseInt(splitted[4], 16);
                    cfield.category = splitted[5];
                    cfield.mask = splitted[6];
                    String unbelegt = "UNBELEGT";

                    cfield.description = unbelegt;



                }
                if (splitted[0].equals("UNBELEGT2")) {
                    String unbelegt = "UNBELEGT";
                    cfield.resetValue();
                    // Example: valueCount 3 and token 00 build 00,00,00. The count starts at 1 and
                    // only grows, so the loop ends only when valueCount is at least 1.
                    cfield.currentValue.hexValue = splitted[2];
                    cfield.currentValue.valueName = unbelegt;
                    // repeat the filler byte until the value spans the whole field
                    while (cfield.currentValue.hexValue.split(",").length != cfield.valueCount) {
                        cfield.currentValue.hexValue += "," + splitted[2];
                    }
                    // Filler values are added without the duplicate check that the PSW records
                    // use.
                    cfield.values.add(cfield.currentValue);
                    int length = cfield.currentValue.hexValue.split(",").length;
                }

            }
            // The last field and the last block have no later record to close them, so they are
            // added after the loop.
            if(cblock != null){
                if(cfield != null){
                    cblock.entries.add(cfield);
                }
                blocks.add(cblock);
                cfield = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when a record throws, and closing the reader also closes the file stream
            // beneath it.
            bi.close();
        }

        // The extracted text is deleted after parsing, so only the parsed blocks remain.
        if(dspfile != null) {
            File file = new File(context.getCacheDir(),dspfile);
            if (file.exists()){
                file.delete();
            }
        }



    }


}
