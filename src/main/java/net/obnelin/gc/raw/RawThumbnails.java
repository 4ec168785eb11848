/*
 * Reads camera raw files (TIFF-based files, CIFF files with a HEAPCCDR header, and files whose
 * header holds \0MRM) to get an embedded preview image or a map of shooting metadata. getThumbnail
 * and getMetadata open the file into the shared ifp stream and detect the container from the first
 * bytes. They then hand off to parse_tiff_file or parse_ciff, which walk directory entries and
 * fill instance fields such as make, model, width, height, offset, thumb_offset and thumb_length.
 * Byte order is kept in both order and FileOp.order, and the makernote parsers switch it and put
 * it back. Calls must not overlap on one instance, because they all reset and reuse these fields.
 */
package net.obnelin.gc.raw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class RawThumbnails {

    /**
     * Caps how many bytes parse_ciff skips for a record in its 0x08 case.
     */
    int DLEN = 768;

    /**
     * Filled while parsing: width, height, bps and offset keep the first nonzero value seen, and
     * thumb_offset with thumb_length locate the preview that getThumbnail decodes.
     */
    int order, width, height, offset, bps, thumb_offset, thumb_length, thumb_layers;
    int SEEK_SET = 0;
    /**
     * NUL-padded buffers: make tests use indexOf on the whole array, and metadata values are cut
     * at the first NUL.
     */
    char make[] = new char[128];
    char model[] = new char[128];
    char model2[] = new char[128];
    char thumb_head[] = new char[128];
    /**
     * Metadata is recorded only while this is non-null, and only getMetadata sets it; after that
     * it stays attached for later calls on the same instance.
     */
    HashMap hashMap = null;

    /**
     * Picks the decode path in getThumbnail: 2 reads raw RGB bytes, 1 is a JPEG that still needs a
     * 0xFF byte put in front, 3 is a JPEG used as is, and 0 gives null.
     */
    int type = 0; // 1=jpeg, 2=bitmap, 3=jpeg

    FileInputStream ifp = null;

    /**
     * Reads two bytes in the current order: with 0x4949 the first byte is low, so bytes 0x34 0x12
     * give 0x1234; any other order gives 0x3412.
     */
    public int fget2(FileInputStream f) throws IOException {
        int c1 = f.read();
        int c2 = f.read();
        if (this.order == 0x4949)
            return (c1 + (c2 << 8));
        return (c2 + (c1 << 8));
    }

    /**
     * Same as fget2 over four bytes; a high byte of 0x80 or more makes the int negative, which
     * stops the IFD chain loop in parse_tiff_file.
     */
    public int fget4(FileInputStream f) throws IOException {
        int c1, c2, c3, c4;
        c1 = f.read();
        c2 = f.read();
        c3 = f.read();
        c4 = f.read();
        if (this.order == 0x4949)
            return (c1 + (c2 << 8) + (c3 << 16) + (c4 << 24));
        return (c4 + (c3 << 8) + (c2 << 16) + (c1 << 24));
    }

    /**
     * Positions the stream at an entry's value: values up to 4 bytes sit in the entry itself, and
     * larger ones are reached through the 4-byte field, read as an offset from base. Callers read
     * the value from wherever this leaves the stream.
     */
    public void tiff_dump(int base, int tag, int type, int count, int level)
            throws Exception {
        int len;
        int save;
        // Byte size per TIFF field type; types 13 and up use index 0, size 1. Example: type 3 with
        // count 2 gives 4 bytes, read inline, while type 5 with count 1 gives 8, so an offset is
        // followed.
        int[] tsize = {1, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
        len = tsize[type < 13 ? type : 0] * count;
        if (len > 4)
            FileOp.fseek(ifp, fget4(ifp) + base, SEEK_SET);
        save = FileOp.ftell(ifp);
        FileOp.fseek(ifp, save, SEEK_SET);
    }

    /**
     * Parses a maker-note IFD. If the first 10 bytes contain "Nikon", a header with its own byte
     * order and IFD offset follows, measured from base; otherwise it rewinds and reads a plain IFD
     * from there. The caller's byte order is restored at the end so the outer IFD walk goes on
     * correctly.
     */
    void nef_parse_makernote() throws Exception {
        int base = 0, offset = 0;
        int entries, tag, type, count, save;
        char[] buf = new char[10];
        int sorder = this.order;
        buf = FileOp.readChars(ifp, buf);
        if (new String(buf).indexOf("Nikon") != -1) {
            base = FileOp.ftell(ifp);
            this.order = fget2(ifp);
            FileOp.order = this.order;
            fget2(ifp);
            offset = fget4(ifp);
            // After the 8 header bytes (order, magic, offset) the stream is at base + 8, so adding
            // offset - 8 lands on base + offset.
            FileOp.fseek(ifp, FileOp.ftell(ifp) + offset - 8, SEEK_SET);
        } else {
            FileOp.fseek(ifp, FileOp.ftell(ifp) - 10, SEEK_SET);
        }
        entries = fget2(ifp);
        while (entries-- > 0) {
            save = FileOp.ftell(ifp);
            tag = fget2(ifp);
            type = fget2(ifp);
            count = fget4(ifp);
            tiff_dump(base, tag, type, count, 2);
            // Each IFD entry is 12 bytes, so this re-seek reaches the next entry whatever
            // tiff_dump moved.
            FileOp.fseek(ifp, save + 12, SEEK_SET);
        }
        this.order = sorder;
        FileOp.order = this.order;
    }

    /**
     * Same walk as nef_parse_makernote, but it prints each entry to standard output, plus sixteen
     * 4-byte values for tags 1 and 3.
     */
    void mrw_parse_makernote() throws Exception {
        int base = 0, offset = 0;
        int entries, tag, type, count, save;
        char[] buf = new char[10];
        int sorder = this.order;
        buf = FileOp.readChars(ifp, buf);
        if (new String(buf).indexOf("Nikon") != -1) {
            base = FileOp.ftell(ifp);
            this.order = fget2(ifp);
            FileOp.order = this.order;
            fget2(ifp);
            offset = fget4(ifp);
            FileOp.fseek(ifp, FileOp.ftell(ifp) + offset - 8, SEEK_SET);
        } else {
            FileOp.fseek(ifp, FileOp.ftell(ifp) - 10, SEEK_SET);
        }
        entries = fget2(ifp);
        while (entries-- > 0) {
            save = FileOp.ftell(ifp);
            tag = fget2(ifp);
            type = fget2(ifp);
            count = fget4(ifp);
            tiff_dump(base, tag, type, count, 2);
            System.out.println(base + " " + tag + " " + type + " " + count);
            if (tag == 1 || tag == 3) {
                for (int p = 0; p < 16; p++)
                    System.out.println(fget4(ifp));
            }
            FileOp.fseek(ifp, save + 12, SEEK_SET);
        }
        this.order = sorder;
        FileOp.order = this.order;
    }

    /**
     * Drops one trailing zero from each part: 10 and 1000 become 1 and 100, giving "1/100 sec";
     * 300 and 10 become 30 and 1, giving "30 sec".
     */
    private String rationalize(int num, int den) {
        if (num % 10 == 0)
            num = num / 10;
        if (den % 10 == 0)
            den = den / 10;

        if (den != 1)
            return num + "/" + den + " sec";
        else return num + " sec";
    }

    /**
     * Walks the Exif IFD, reading each known tag's value from where tiff_dump left the stream and
     * storing a display string in hashMap.
     */
    void nef_parse_exif(int base) throws Exception {
        int entries, tag, type, count, save;
        char[] dt = new char[255];
        entries = fget2(ifp);
        while (entries-- > 0) {
            save = FileOp.ftell(ifp);
            tag = fget2(ifp);
            type = fget2(ifp);
            count = fget4(ifp);
            tiff_dump(base, tag, type, count, 1);
            // make is filled by tag 0x010f in parse_tiff, so the maker note is parsed only if that
            // tag came before the Exif pointer.
            if (tag == 0x927c && new String(this.make).indexOf("NIKON") != -1)
                nef_parse_makernote();
            if (tag == 0x927c &&
                    new String(this.make).indexOf("Minolta") != -1)
                ; // Minolta maker notes are not parsed
            if (tag == 0x829a) {
                if (hashMap != null)
                    hashMap.put("Shutter Speed Value", rationalize(fget4(ifp), fget4(ifp)));

            }
            if (tag == 0x829d) {
                if (hashMap != null)
                    hashMap.put("Aperture Value", "F" + (new Double(1.0 * fget4(ifp) / fget4(ifp))).toString());
            }
            if (tag == 0x8827) {
                if (hashMap != null)
                    hashMap.put("ISO Speed Ratings", fget2(ifp) + "");
            }
            if (tag == 0xa408) {
                if (hashMap != null)
                    hashMap.put("Contrast", fget2(ifp) + "");
            }
            if (tag == 0xa409) {
                if (hashMap != null)
                    hashMap.put("Saturation", fget2(ifp) + "");
            }
            if (tag == 0x920a) {
                if (hashMap != null)
                    hashMap.put("Focal Length", (new Double(1.0 * fget4(ifp) / fget4(ifp))).toString() + " mm");
            }
            if (tag == 0xa405) {
                if (hashMap != null)
                    hashMap.put("Focal Length in 35mm", fget2(ifp) + " mm");
            }
            if (tag == 0x9003) {
                dt = FileOp.readChars(ifp, dt);
                if (hashMap != null)
                    hashMap.put("Date/Time Original", new String(dt).substring(0, new String(dt).indexOf(0)));
            }
            if (tag == 0x9004) {
                dt = FileOp.readChars(ifp, dt);
                if (hashMap != null)
                    hashMap.put("Date/Time Digitized", new String(dt).substring(0, new String(dt).indexOf(0)));
            }
            if (tag == 0x010e) {
                dt = FileOp.readChars(ifp, dt);
                if (hashMap != null)
                    hashMap.put("Image Description", new String(dt).substring(0, new String(dt).indexOf(0)));
            }
            FileOp.fseek(ifp, save + 12, SEEK_SET);
        }
    }

    /**
     * Walks one IFD. For each entry it reads a numeric val (2 bytes for type 3, else 4) and
     * rewinds, so string cases can read the value from its start. Sub-IFDs and the Exif IFD are
     * parsed recursively with the same base.
     */
    void parse_tiff(int base, int level) throws Exception {
        int entries, tag, type, count, slen, val, save, save2;
        int i;
        char[] dt = new char[255];
        entries = fget2(ifp);
        while (entries-- > 0) {
            save = FileOp.ftell(ifp);
            tag = fget2(ifp);
            type = fget2(ifp);
            count = fget4(ifp);
            slen = count;
            if (slen > 128) slen = 128;
            tiff_dump(base, tag, type, count, level);
            save2 = FileOp.ftell(ifp);
            if (type == 3) val = fget2(ifp); else val = fget4(ifp);
            FileOp.fseek(ifp, save2, SEEK_SET);
            switch (tag) {
                case 0x0100:
                    // The map entry is written only when val beats the stored width, which keeps
                    // the first IFD's value. Example: a first IFD of 160 then one of 3008 stores
                    // width 160 and map value 3008.
                    if (hashMap != null && val > this.width)
                        hashMap.put("Exif Image Width", (new Integer(val)).toString());
                    if (this.width == 0) this.width = val;
                    break;
                case 0x0101:
                    if (hashMap != null && val > this.height)
                        hashMap.put("Exif Image Height", (new Integer(val)).toString());
                    if (this.height == 0) this.height = val;
                    break;
                case 0x0102:
                    // Only the first bits-per-sample tag counts; a count of 1 also sets
                    // thumb_layers to 1.
                    if (this.bps != 0) break;
                    this.bps = val;
                    if (count == 1) this.thumb_layers = 1;
                    break;
                case 0x0111:
                    if (this.offset == 0)
                        this.offset = val;
                    break;
                case 0x0112:
                    int orient = fget2(ifp);
                    // Orientation codes 1 to 8 map to text; any other code adds no entry.
                    if (hashMap != null) {
                        if (orient == 1)
                            hashMap.put("Orientation", "top, left side");
                        if (orient == 2)
                            hashMap.put("Orientation", "top, right side");
                        if (orient == 3)
                            hashMap.put("Orientation", "bottom, right side");
                        if (orient == 4)
                            hashMap.put("Orientation", "bottom, left side");
                        if (orient == 5)
                            hashMap.put("Orientation", "left side, top");
                        if (orient == 6)
                            hashMap.put("Orientation", "right side, top");
                        if (orient == 7)
                            hashMap.put("Orientation", "right side, bottom");
                        if (orient == 8)
                            hashMap.put("Orientation", "left side, bottom");
                    }
                    break;
                case 0x0117:
                    // For KODAK files only, val is subtracted from offset when offset is larger.
                    if (this.offset > val && (new String(this.make)).indexOf("KODAK") != -1)
                        this.offset -= val;
                    break;
                case 0x010E:
                    dt = FileOp.readChars(ifp, dt);
                    if (hashMap != null)
                        hashMap.put("Image Description", new String(dt).substring(0, new String(dt).indexOf(0)));
                    break;
                case 0x0201:
                    this.thumb_offset = val;
                    break;
                case 0x0202:
                    this.thumb_length = val;
                    break;
                case 0x010f:
                    this.make = FileOp.readChars(ifp, this.make);
                    if (hashMap != null)
                        hashMap.put("Make", new String(this.make).substring(0, new String(this.make).indexOf(0)));
                    break;
                case 0x0110:
                    this.model = FileOp.readChars(ifp, this.model);
                    if (hashMap != null)
                        hashMap.put("Model", new String(this.model).substring(0, new String(this.model).indexOf(0)));
                    break;
                case 0x0132:
                    dt = FileOp.readChars(ifp, dt);
                    if (hashMap != null)
                        hashMap.put("Date/Time", new String(dt).substring(0, new String(dt).indexOf(0)));
                    break;
                case 0x827d:
                    this.model2 = FileOp.readChars(ifp, this.model2);
                    break;
                case 0x8769: // Exif IFD pointer
                    // The pointer is relative to base; after the Exif walk the loop re-seeks to
                    // this entry's end.
                    FileOp.fseek(ifp, fget4(ifp) + base, SEEK_SET);
                    nef_parse_exif(base);
                    break;
                case 0x9003:
                    dt = FileOp.readChars(ifp, dt);
                    if (hashMap != null)
                        hashMap.put("Date/Time Original", new String(dt).substring(0, new String(dt).indexOf(0)));
                    break;
                case 0x9004:
                    dt = FileOp.readChars(ifp, dt);
                    if (hashMap != null)
                        hashMap.put("Date/Time Digitized", new String(dt).substring(0, new String(dt).indexOf(0)));
                    break;
                case 0x014a:
                    save2 = FileOp.ftell(ifp);
                    // Each sub-IFD offset is reread from save2 + i * 4 because the recursive parse
                    // moves the stream.
                    for (i = 0; i < count; i++) {
                        FileOp.fseek(ifp, save2 + i * 4, SEEK_SET);
                        FileOp.fseek(ifp, fget4(ifp) + base, SEEK_SET);
                        parse_tiff(base, level + 1);
                    }
                    break;
                default:
                    break;
            }
            // Cases above move the stream, so the next entry is found from save.
            FileOp.fseek(ifp, save + 12, SEEK_SET);
        }
    }

    /**
     * Resets the image fields, reads byte order at base, skips the magic, then follows the IFD
     * chain. After the last entry parse_tiff leaves the stream on the 4-byte next-IFD offset, and
     * the loop ends when that is zero or negative.
     */
    void parse_tiff_file(int base) throws Exception {
        int doff;
        int spp = 3;
        this.bps = this.offset = this.height = this.width = 0;
        FileOp.fseek(ifp, base, SEEK_SET);
        this.order = fget2(ifp);
        fget2(ifp); //magic;
        while ((doff = fget4(ifp)) > 0) {
            FileOp.fseek(ifp, doff + base, SEEK_SET);
            parse_tiff(base, 0);
        }
        // With no thumbnail-length tag, the main image at offset becomes the preview. Example: 100
        // x 80 pixels with bps 12 gives 2 bytes per sample, so 100 * 80 * 3 * 2 = 48000 bytes.
        if (this.thumb_length == 0) {
            this.thumb_offset = this.offset;
            this.thumb_length = this.width * this.height * spp * ((this.bps + 7) / 8);
            this.type = 2;
        }
    }

    /**
     * Parses a CIFF block. Its last 4 bytes give the record table's offset from the block start.
     * The table is a 2-byte count, then 10-byte records: 2-byte type, then either 8 inline bytes
     * (flag 0x4000) or a 4-byte length and a 4-byte offset. Records whose high type byte is 0x28
     * or 0x30 are sub-blocks parsed recursively, and type 0x2007 gives the thumbnail location.
     */
    void parse_ciff(int offset, int length, int level) throws Exception {
        int nrecs, aoff, astart, roff, tboff, type, len, ch, save, dlen;
        char[] name = new char[256];
        FileOp.fseek(ifp, offset + length - 4, SEEK_SET);
        tboff = fget4(ifp) + offset;
        FileOp.fseek(ifp, tboff, SEEK_SET);
        nrecs = fget2(ifp);
        aoff = 0;
        for (ch = 0; ch < nrecs; ch++) {
            save = FileOp.ftell(ifp);
            type = fget2(ifp);
            // Inline records leave aoff at the previous out-of-line record's start.
            if ((type & 0x4000) > 0) {
                len = 8;
                type &= 0x3fff;
            } else {
                len = fget4(ifp);
                roff = fget4(ifp);
                astart = offset + roff;
                aoff = astart;
                FileOp.fseek(ifp, aoff, SEEK_SET);
            }
            if ((type & 0xe700) == 0)
                if (type == 0x32) type |= 0x1000;
            dlen = (len < DLEN ? len : DLEN);
            switch (type >> 8) {
                case 0x28:
                case 0x30:
                    parse_ciff(aoff, len, level + 1);
                    // Sub-blocks skip the checks below; the stream goes back to the next 10-byte
                    // record.
                    FileOp.fseek(ifp, save + 10, SEEK_SET);
                    continue;
                case 0x08:
                    for (int chx = 0; chx < dlen; chx++) {
                        ifp.read(); // skip the record data
                    }
                    break;
                default:
                    break;
            }
            FileOp.fseek(ifp, save + 10, SEEK_SET);
            if (type == 0x080a) {
                FileOp.fseek(ifp, aoff, SEEK_SET);
                name = FileOp.readChars(ifp, name);
            }
            if (type == 0x2007) {
                thumb_offset = aoff;
                thumb_length = len;
            }
        }
    }

    /**
     * Finds and decodes the preview for fname, or returns null. CIFF files go straight to
     * getEmbeddedJPEGfromCRW; TIFF files and \0MRM files are parsed for make, model and thumbnail
     * location; PENTAX or Olympus makes and a Nikon D70 model override the type; then bounds
     * checks run before decoding. For TIFF files whose thumbnail tags are present, type stays 0
     * unless one of those make or model checks sets it, and the last branch returns null.
     */
    public Image getThumbnail(String fname) throws Exception {
        char[] head = new char[16];
        char[] thumb_name = new char[256];
        char[] make = this.make, model = this.model;
        boolean oldMinolta = false;
        model2[0] = 0;
        model[0] = 0;
        make[0] = 0;
        thumb_layers = 0;
        this.thumb_length = 0;
        this.thumb_offset = 0;
        type = 0;

        ifp = new FileInputStream(fname);

        // The first two bytes set the byte order for both this class and FileOp; the 16-byte head
        // is then reread from the start for signature tests.
        order = fget2(ifp);
        FileOp.order = order;
        fget4(ifp);

        FileOp.fseek(ifp, 0, SEEK_SET);
        head = FileOp.readChars(ifp, head);

        int fsize = FileOp.size(ifp);

        FileOp.fseek(ifp, 0, SEEK_SET);
        fget4(ifp);
        // Only the two TIFF order marks lead to TIFF or CIFF parsing; any other start is tested
        // for \0MRM.
        if (order == 0x4949 || order == 0x4d4d) {
            if (new String(head).indexOf("HEAPCCDR") != -1) {
                ifp.close();
                byte[] buffer = getEmbeddedJPEGfromCRW(fname);
                return new ImageIcon(buffer).getImage();
            } else {
                parse_tiff_file(0);
            }
        } else if (new String(head).indexOf("\0MRM") != -1) {
            // The TIFF block starts at byte 48. The preview end comes from byte 4 and its start
            // from byte 584 (974 for DiMAGE A1) plus 49; subtracting makes thumb_length a size.
            // Only non-A1 models get the colour boost.
            parse_tiff_file(48);
            FileOp.fseek(ifp, 4, SEEK_SET);
            this.thumb_length = fget4(ifp);
            FileOp.fseek(ifp, 584, SEEK_SET);
            if (new String(this.model).indexOf("DiMAGE A1") != -1) {
                FileOp.fseek(ifp, 974, SEEK_SET);
                this.thumb_offset = fget4(ifp) + 49;
            } else {
                this.thumb_offset = fget4(ifp) + 49;
                oldMinolta = true;
            }
            this.thumb_length -= this.thumb_offset;
            type = 1;
        }

        if (new String(this.make).indexOf("PENTAX") != -1 ||
                new String(this.make).toLowerCase().indexOf("olympus") != -1) {
            type = 3;    //JPEG
            this.thumb_offset = 0;
            FileOp.fseek(ifp, 0, SEEK_SET);
            // scan the first 64 KB for a JPEG start marker (FF D8)
            int current = -1, previous = -1;
            // Only the first 0xFF 0xD8 pair counts, since thumb_offset must still be 0; the stream
            // is one byte past 0xD8, so subtracting 2 points at 0xFF. The fixed 64 KB length is
            // clipped to the file size later.
            for (int e = 0; e < 64 * 1024; e++) {
                current = ifp.read() & 0xff;
                if (current != -1 && previous != -1) {
                    if (previous == 255 && current == 216 && this.thumb_offset == 0) {
                        this.thumb_offset = FileOp.ftell(ifp) - 2;
                        this.thumb_length = 64 * 1024;
                    }
                }
                previous = current;
            }
        }
        if (new String(this.model).toLowerCase().indexOf("nikon") != -1 &&
                new String(this.model).toLowerCase().indexOf("d70") != -1) {
            type = 3;    //JPEG
        }

        // A zero offset means no preview was located.
        if (this.thumb_offset == 0) {
            ifp.close();
            return null;
        }
        if (this.thumb_offset < 0 || this.thumb_offset > fsize) {
            ifp.close();
            return null;
        }

        if (type == 2) {
            // The product is taken in long so large dimensions cannot overflow int; 160 x 120
            // needs 57600 bytes after thumb_offset.
            if (this.width <= 0 || this.height <= 0 ||
                    (long) this.width * this.height * 3 > (long) fsize - this.thumb_offset) {
                ifp.close();
                return null;
            }
            FileOp.fseek(ifp, this.thumb_offset, SEEK_SET);

            BufferedImage img = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < this.height; y++) {
                for (int x = 0; x < this.width; x++) {
                    int r = ifp.read() & 0xff;
                    int g = ifp.read() & 0xff;
                    int b = ifp.read() & 0xff;
                    img.setRGB(x, y, (new Color(r, g, b)).getRGB());
                }
            }
            ifp.close();
            return img;
        } else if (type == 1 || type == 3) {
            FileOp.fseek(ifp, this.thumb_offset, SEEK_SET);
            // Clips the length to the bytes left in the file.
            if (this.thumb_length > fsize - this.thumb_offset)
                this.thumb_length = fsize - this.thumb_offset;
            if (this.thumb_length < 1) {
                ifp.close();
                return null;
            }

            byte[] buf = new byte[this.thumb_length];
            ifp.read(buf);
            ifp.close();

            if (type == 1) { // Minolta: prepend the leading 0xFF byte of the JPEG marker
                byte[] buf2 = new byte[this.thumb_length + 1];
                buf2[0] = (byte) -1;
                for (int q = 0; q < this.thumb_length; q++)
                    buf2[q + 1] = buf[q];
                Image img = new ImageIcon(buf2).getImage();
                // getWidth gives -1 when the bytes could not be decoded.
                if (img.getWidth(null) == -1)
                    return null;
                if (oldMinolta) {
                    // boost red and blue of older Minolta thumbnails
                    BufferedImage rgbCopy = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
                    Graphics gr = rgbCopy.getGraphics();
                    gr.drawImage(img, 0, 0, null);
                    BufferedImage boosted = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
                    int r = 0, b = 0, g = 0, rgb = 0;
                    for (int y = 0; y < boosted.getHeight(); y++) {
                        for (int x = 0; x < boosted.getWidth(); x++) {
                            rgb = rgbCopy.getRGB(x, y);
                            Color clr = new Color(rgb);
                            r = clr.getRed();
                            g = clr.getGreen();
                            b = clr.getBlue();
                            r = (int) (r * 1.57);
                            b = (int) (b * 1.42);
                            if (r > 255) r = 255;
                            if (b > 255) b = 255;
                            boosted.setRGB(x, y, (new Color(r, g, b)).getRGB());
                        }
                    }
                    return boosted;
                } else {
                    return img;
                }
            } else {
                return new ImageIcon(buf).getImage();

            }
        } else {
            ifp.close();
            return null;
        }
    }

    /**
     * Reads a JPEG from the end of a CIFF file: its offset is the 4-byte value 18 bytes before the
     * end plus 26, and its size is the 4-byte value 22 bytes before the end. Both are checked
     * against the file size, and null is returned on failure.
     */
    public static byte[] getEmbeddedJPEGfromCRW(String fname) {
        try {
            int offset = 0, size = 0, oldOrder = 0;
            oldOrder = FileOp.order;
            FileInputStream ifp = new FileInputStream(fname);
            // The shared byte order is set to 0 for these reads; the saved value is put back
            // before the return paths inside the try.
            FileOp.order = 0;
            FileOp.fseek(ifp, FileOp.size(ifp) - 18, 0);
            offset = FileOp.fget4(ifp) + 26;
            FileOp.fseek(ifp, FileOp.size(ifp) - 22, 0);
            size = FileOp.fget4(ifp);
            int fsize = FileOp.size(ifp);
            if (offset < 0 || offset > fsize || size < 0 || size > fsize - offset) {
                ifp.close();
                FileOp.order = oldOrder;
                return null;
            }
            FileOp.fseek(ifp, offset, 0);
            byte[] buffer = new byte[size];
            ifp.read(buffer);
            ifp.close();
            FileOp.order = oldOrder;
            return buffer;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills hashMap with tags found in fname by the same container detection as getThumbnail,
     * without decoding an image. CIFF files are walked by parse_ciff instead of the CRW shortcut.
     */
    public void getMetadata(String fname, HashMap hashMap) throws Exception {
        char[] head = new char[16];
        char[] thumb_name = new char[256];
        char[] make = this.make, model = this.model;
        model2[0] = 0;
        model[0] = 0;
        make[0] = 0;
        thumb_layers = 0;
        this.thumb_length = 0;
        this.thumb_offset = 0;

        this.hashMap = hashMap;

        ifp = new FileInputStream(fname);

        order = fget2(ifp);
        FileOp.order = order;
        // The 4 bytes after the order mark give the CIFF header length, so parse_ciff covers the
        // rest of the file.
        int hlen = fget4(ifp);

        FileOp.fseek(ifp, 0, SEEK_SET);
        head = FileOp.readChars(ifp, head);

        int fsize = FileOp.size(ifp);

        FileOp.fseek(ifp, 0, SEEK_SET);
        fget4(ifp);
        if (order == 0x4949 || order == 0x4d4d) {
            if (new String(head).indexOf("HEAPCCDR") != -1) {
                parse_ciff(hlen, fsize - hlen, 0);
                FileOp.fseek(ifp, hlen, SEEK_SET);
            } else {
                parse_tiff_file(0);
            }
        } else if (new String(head).indexOf("\0MRM") != -1) {
            parse_tiff_file(48);
            FileOp.fseek(ifp, 4, SEEK_SET);
            this.thumb_length = fget4(ifp);
            FileOp.fseek(ifp, 584, SEEK_SET);
            if (new String(this.model).indexOf("DiMAGE A1") != -1)
                FileOp.fseek(ifp, 974, SEEK_SET);
            this.thumb_offset = fget4(ifp) + 49;
            this.thumb_length -= this.thumb_offset;
            type = 1;
        }
        ifp.close();
    }

}
