/*
 * Converts a Rainbow private key to and from an ASN.1 sequence. The sequence holds seven elements
 * in fixed order: version, the A1 rows, b1, the A2 rows, b2, the layer sizes, and the per-layer
 * coefficients. The private constructor parses that order, and toASN1Primitive writes the same
 * order back, so both must change together. The public constructor and the getters convert between
 * short or int arrays and the stored byte arrays through RainbowUtil. fromObject is the entry
 * point for decoding.
 */
package unnamed;

import org.bouncycastle.pqc.crypto.rainbow.Layer;
import org.bouncycastle.pqc.crypto.rainbow.util.RainbowUtil;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class RainbowPrivateKey
        extends ASN1Object
{

    /**
     * Holds the first element when it was encoded as an object identifier; version stays null in
     * that case, and toASN1Primitive writes this field back instead.
     */
    private ASN1ObjectIdentifier versionOctets;
    private byte[][] matrixA1;
    private byte[] vectorB1;
    private byte[][] matrixA2;
    private byte[] vectorB2;
    private byte[] layerSizes;
    private Layer[] layers;

    private ASN1Integer version;

    private RainbowPrivateKey(ASN1Sequence obj)
    {
        // The first element may be an integer or an object identifier; whichever is parsed fills
        // its own field and leaves the other null.
        if (obj.getObjectAt(0) instanceof ASN1Integer)
        {
            version = ASN1Integer.getInstance(obj.getObjectAt(0));
        }
        else
        {
            versionOctets = ASN1ObjectIdentifier.getInstance(obj.getObjectAt(0));
        }


        // Each element is cast directly, so an input whose elements at positions 1 to 6 have other
        // types throws ClassCastException rather than returning a partial key.
        ASN1Sequence matrixA1Obj = (ASN1Sequence)obj.getObjectAt(1);
        matrixA1 = new byte[matrixA1Obj.size()][];
        for (int r = 0; r < matrixA1Obj.size(); r++)
        {
            matrixA1[r] = ((ASN1OctetString)(matrixA1Obj.getObjectAt(r))).getOctets();
        }

        ASN1Sequence vectorB1Obj = (ASN1Sequence)obj.getObjectAt(2);
        // b1 is wrapped in its own sequence; only its first octet string is read.
        vectorB1 = ((ASN1OctetString)(vectorB1Obj.getObjectAt(0))).getOctets();


        ASN1Sequence matrixA2Obj = (ASN1Sequence)obj.getObjectAt(3);
        matrixA2 = new byte[matrixA2Obj.size()][];
        for (int r = 0; r < matrixA2Obj.size(); r++)
        {
            matrixA2[r] = ((ASN1OctetString)(matrixA2Obj.getObjectAt(r))).getOctets();
        }

        ASN1Sequence vectorB2Obj = (ASN1Sequence)obj.getObjectAt(4);
        vectorB2 = ((ASN1OctetString)(vectorB2Obj.getObjectAt(0))).getOctets();

        ASN1Sequence layerSizesObj = (ASN1Sequence)obj.getObjectAt(5);
        layerSizes = ((ASN1OctetString)(layerSizesObj.getObjectAt(0))).getOctets();

        ASN1Sequence layersObj = (ASN1Sequence)obj.getObjectAt(6);

        byte[][][][] l1A1 = new byte[layersObj.size()][][][];
        byte[][][][] l1A2 = new byte[layersObj.size()][][][];
        byte[][][] l1b1 = new byte[layersObj.size()][][];
        byte[][] l1b2 = new byte[layersObj.size()][];


        for (int l = 0; l < layersObj.size(); l++)
        {
            // Each layer is a four-element sequence: the alpha matrix rows, the beta matrix rows,
            // the gamma vector and, at index 3, a bare eta octet string.
            ASN1Sequence llayerObj = (ASN1Sequence)layersObj.getObjectAt(l);

            // a1
            ASN1Sequence la1Obj = (ASN1Sequence)llayerObj.getObjectAt(0);
            l1A1[l] = new byte[la1Obj.size()][][];
            for (int r = 0; r < la1Obj.size(); r++)
            {
                ASN1Sequence r1Obj = (ASN1Sequence)la1Obj.getObjectAt(r);
                l1A1[l][r] = new byte[r1Obj.size()][];
                for (int c = 0; c < r1Obj.size(); c++)
                {
                    ASN1OctetString c1Obj = (ASN1OctetString)r1Obj.getObjectAt(c);
                    l1A1[l][r][c] = c1Obj.getOctets();
                }
            }


            // a2
            ASN1Sequence la2Obj = (ASN1Sequence)llayerObj.getObjectAt(1);
            l1A2[l] = new byte[la2Obj.size()][][];
            for (int r = 0; r < la2Obj.size(); r++)
            {
                ASN1Sequence r1Obj = (ASN1Sequence)la2Obj.getObjectAt(r);
                l1A2[l][r] = new byte[r1Obj.size()][];
                for (int c = 0; c < r1Obj.size(); c++)
                {
                    ASN1OctetString c1Obj = (ASN1OctetString)r1Obj.getObjectAt(c);
                    l1A2[l][r][c] = c1Obj.getOctets();
                }
            }

            // b1
            ASN1Sequence lb1Obj = (ASN1Sequence)llayerObj.getObjectAt(2);
            l1b1[l] = new byte[lb1Obj.size()][];
            for (int r = 0; r < lb1Obj.size(); r++)
            {
                ASN1OctetString r1Obj = (ASN1OctetString)lb1Obj.getObjectAt(r);
                l1b1[l][r] = r1Obj.getOctets();
            }

            // b2
            l1b2[l] = ((ASN1OctetString)llayerObj.getObjectAt(3)).getOctets();
        }

        // The number of layers is one less than the number of sizes, and layer l spans
        // layerSizes[l] to layerSizes[l + 1]. For example, sizes of length 3 give 2 layers, with
        // layer 1 built from sizes[1] and sizes[2]. The encoded layer sequence must hold at least
        // that many entries, or indexing the l1 arrays fails.
        layers = new Layer[layerSizes.length - 1];
        for (int l = 0; l < layers.length; l++)
        {
            layers[l] = new Layer(
                    layerSizes[l],
                    layerSizes[l + 1],
                    RainbowUtil.convertArray(l1A1[l]),
                    RainbowUtil.convertArray(l1A2[l]),
                    RainbowUtil.convertArray(l1b1[l]),
                    RainbowUtil.convertArray(l1b2[l])
            );
        }
    }

    public RainbowPrivateKey(short[][] matrixA1, short[] vectorB1, short[][] matrixA2, short[] vectorB2, int[] layerSizes, Layer[] layers)
    {
        // A key built from arrays always carries integer version 1.
        version = new ASN1Integer(1);

        this.matrixA1 = RainbowUtil.convertArray(matrixA1);
        this.vectorB1 = RainbowUtil.convertArray(vectorB1);

        this.matrixA2 = RainbowUtil.convertArray(matrixA2);
        this.vectorB2 = RainbowUtil.convertArray(vectorB2);

        this.layerSizes = RainbowUtil.convertIntArray(layerSizes);
        // The given Layer array is stored as is, and getLayers returns this same array.
        this.layers = layers;


    }

    /**
     * Returns the same instance if one is passed, parses anything else through
     * ASN1Sequence.getInstance, and returns null for null.
     */
    public static RainbowPrivateKey fromObject(Object obj)
    {
        if (obj instanceof RainbowPrivateKey)
        {
            return (RainbowPrivateKey)obj;
        }
        else if (obj != null)
        {
            return new RainbowPrivateKey(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector obj = new ASN1EncodableVector();

        // Writes back whichever version form was set: the integer when present, otherwise the
        // object identifier read during parsing.
        obj.add((version == null) ? versionOctets : version);

        ASN1EncodableVector matrixA1Obj = new ASN1EncodableVector();
        for (int i = 0; i < matrixA1.length; i++)
        {
            matrixA1Obj.add(new DEROctetString(matrixA1[i]));
        }

        obj.add(new DERSequence(matrixA1Obj)); // A1


        ASN1EncodableVector vectorB1Obj = new ASN1EncodableVector();
        vectorB1Obj.add(new DEROctetString(vectorB1));
        obj.add(new DERSequence(vectorB1Obj)); // b1


        ASN1EncodableVector matrixA2Obj = new ASN1EncodableVector();
        for (int i = 0; i < matrixA2.length; i++)
        {
            matrixA2Obj.add(new DEROctetString(matrixA2[i]));
        }

        obj.add(new DERSequence(matrixA2Obj)); // A2

        ASN1EncodableVector vectorB2Obj = new ASN1EncodableVector(); // b2
        vectorB2Obj.add(new DEROctetString(vectorB2));
        obj.add(new DERSequence(vectorB2Obj));


        ASN1EncodableVector layerSizesObj = new ASN1EncodableVector();
        layerSizesObj.add(new DEROctetString(layerSizes));
        obj.add(new DERSequence(layerSizesObj)); // layer sizes


        ASN1EncodableVector layersObj = new ASN1EncodableVector(); // Layers
        for (int l = 0; l < layers.length; l++)
        {
            ASN1EncodableVector llayerObj = new ASN1EncodableVector();

            // a1
            byte[][][] l1A1 = RainbowUtil.convertArray(layers[l].getCoeffAlpha());

            ASN1EncodableVector l1A1Obj = new ASN1EncodableVector();
            for (int r = 0; r < l1A1.length; r++)
            {
                ASN1EncodableVector l1A1ObjR = new ASN1EncodableVector();

                for (int c = 0; c < l1A1[r].length; c++)
                {
                    l1A1ObjR.add(new DEROctetString(l1A1[r][c]));
                }

                l1A1Obj.add(new DERSequence(l1A1ObjR));
            }
            llayerObj.add(new DERSequence(l1A1Obj));


            // a2
            byte[][][] l1a2 = RainbowUtil.convertArray(layers[l].getCoeffBeta());

            ASN1EncodableVector l1A2Obj = new ASN1EncodableVector();
            for (int r = 0; r < l1a2.length; r++)
            {
                ASN1EncodableVector l1A2ObjR = new ASN1EncodableVector();

                for (int c = 0; c < l1a2[r].length; c++)
                {
                    l1A2ObjR.add(new DEROctetString(l1a2[r][c]));
                }

                l1A2Obj.add(new DERSequence(l1A2ObjR));
            }
            llayerObj.add(new DERSequence(l1A2Obj));


            // b1
            byte[][] l1b1 = RainbowUtil.convertArray(layers[l].getCoeffGamma());
            ASN1EncodableVector l1b1Obj = new ASN1EncodableVector();
            for (int i = 0; i < l1b1.length; i++)
            {
                l1b1Obj.add(new DEROctetString(l1b1[i]));
            }
            llayerObj.add(new DERSequence(l1b1Obj));


            // b2
            llayerObj.add(new DEROctetString(RainbowUtil.convertArray(layers[l].getCoeffEta())));

            // append layer to layers
            layersObj.add(new DERSequence(llayerObj));
        }


        // The layers sequence is appended last, as element 6, after the layer sizes.
        obj.add(new DERSequence(layersObj));

        return new DERSequence(obj);
    }

    public short[] getVectorB1()
    {
        // Each getter converts the stored bytes again on every call rather than keeping short or
        // int forms.
        return RainbowUtil.convertArray(vectorB1);
    }

    public short[] getVectorB2()
    {
        return RainbowUtil.convertArray(vectorB2);
    }

    public short[][] getMatrixA1()
    {
        return RainbowUtil.convertArray(matrixA1);
    }

    public short[][] getMatrixA2()
    {
        return RainbowUtil.convertArray(matrixA2);
    }

    public Layer[] getLayers()
    {
        return layers;
    }

    public ASN1Integer getVersion()
    {
        return version;
    }

    public int[] getLayerSizes()
    {
        return RainbowUtil.convertArraytoInt(layerSizes);
    }
}
