/*
 * Keeps a touch model for one screen resolution code and ranks keys by how likely a touch point is
 * to hit them, with one row per key holding x center, y center, x spread and y spread. getInstance
 * builds the single instance and rebuilds it whenever the resolution code changes. The constructor
 * loads the rows from a data-dir text file, and falls back to a built-in table if the content is
 * null or malformed. predictNearbyKeys scores each key as the product of two Gaussian densities
 * and returns the top keys as text. updateSigma adjusts a key's x spread after a touch, and
 * saveParams writes the static params table back to that code's file.
 */
package com.huawei.hiime.model.touch;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchModelService {
    /**
     * Together with the static resolution field, this is replaced as a whole by getInstance.
     */
    private static TouchModelService instance = null;

    /**
     * Built-in rows that resetParams uses for resolution code 665. The columns match params (x
     * center, y center, x standard deviation, y standard deviation), and row i belongs to the
     * character 'a' + i.
     */
    private static final double defaultParams2k[][] = {{152, 320, 32.766922, 47}, {863, 550, 29.626883, 47},
            {579, 550, 34.111660, 47}, {436, 320, 33.491182, 47}, {365, 90, 33.320564, 47},
            {578, 320, 37.722537, 47}, {720, 320, 39.144892, 47}, {862, 320, 30.339020, 47},
            {1075, 90, 33.978937, 47}, {1004, 320, 31.665974, 47}, {1146, 320, 37.463954, 47},
            {1288, 320, 29.934880, 47}, {1147, 550, 34.797982, 47}, {1005, 550, 35.172729, 47},
            {1217, 90, 44.643121, 47}, {1359, 90, 24.516352, 47}, {81, 90, 31.887211, 47},
            {507, 90, 38.534528, 47}, {294, 320, 29.810722, 47}, {649, 90, 46.409525, 47},
            {933, 90, 33.628002, 47}, {721, 550, 29.326569, 47}, {223, 90, 31.669391, 47},
            {437, 550, 31.801405, 47}, {791, 90, 35.70569, 47}, {295, 550, 30.044232, 47},
            {98, 550, 27.95180533, 47}, {1333, 550, 37.547436, 47}};

    /**
     * Built-in rows for resolution code 498, in the same column layout and row order as
     * defaultParams2k.
     */
    private static final double defaultParams1080p[][] = {{114.0, 239.5, 24.5751915, 35}, {649.0, 411.5,
            22.22016225, 35},
            {435.0, 411.5, 25.583745, 35}, {328.0, 239.5, 25.1183865, 35},
            {275.0, 67.5, 24.990423, 35},
            {435.0, 239.5, 28.29190275, 35}, {542.0, 239.5, 29.358669, 35},
            {649.0, 239.5, 22.754265, 35},
            {810.0, 67.5, 25.48420275, 35}, {756.0, 239.5, 23.7494805, 35},
            {863.0, 239.5, 28.0979655, 35},
            {970.0, 239.5, 22.45116, 35}, {863.0, 411.5, 26.0984865, 35},
            {756.0, 411.5, 26.37954675, 35},
            {917.0, 67.5, 33.48234075, 35}, {1024.0, 67.5, 18.387264, 35}, {61.0, 67.5,
            23.91540825, 35},
            {382.0, 67.5, 28.900896, 35}, {221.0, 239.5, 22.3580415, 35}, {489.0, 67.5,
            34.80714375, 35},
            {703.0, 67.5, 25.2210015, 35}, {542.0, 411.5, 21.99492725, 35},
            {168.0, 67.5, 23.75204325, 35},
            {328.0, 411.5, 23.85105375, 35}, {596.0, 67.5, 26.7792675, 35},
            {221.0, 411.5, 22.533174, 35},
            {73.5, 411.5, 20.963854, 35}, {1000.0, 411.5, 28.160577, 35}};
    /**
     * Live model shared by every instance: loadParams fills it in place, resetParams swaps in
     * copied rows, and updateSigma changes column 2 in place.
     */
    private static double[][] params = new double[28][4];
    /**
     * Chooses which file and which default table are used; a code other than 665 or 498 matches
     * neither branch in loadParams, resetParams or saveParams.
     */
    private static int resolution = -1;

    private TouchModelService() {
        loadParams();
    }

    /**
     * The file must hold exactly 28 lines split by CRLF, each with four space-separated numbers in
     * (0, 10000]. Any breach of this, or a parse error, sends the whole table to resetParams,
     * which overwrites the rows parsed before the failure.
     */
    private void loadParams() {
        boolean isValid = true;
        String touchModelContent = "";

        //read the modelFile
        if (resolution == 665) {
            touchModelContent = FileUtil.readFileFromDataDir(ChocolateApp.getInstance(), "para_2k.txt");
        } else if (resolution == 498) {
            touchModelContent = FileUtil.readFileFromDataDir(ChocolateApp.getInstance(), "para_1080p.txt");
        }

        //check the validation of modelFile
        if (touchModelContent == null) {
            Logger.error("TouchModelService", "touchModelContent is empty");
            isValid = false;
        } else {
            //check, get the params
            String[] lines = touchModelContent.split("\r\n");
            if (lines.length != 28) {
                isValid = false;
            } else {
                try {
                    for (int i = 0; i < lines.length; ++i) {
                        String[] lineStr = lines[i].split(" ");
                        if (lineStr.length != 4) {
                            isValid = false;
                            break;
                        }
                        for (int j = 0; j < lineStr.length; ++j) {
                            params[i][j] = Double.parseDouble(lineStr[j]);
                            // The lower bound also rejects zero, which as a spread would make
                            // gaussian divide by zero.
                            if (params[i][j] <= 0 || params[i][j] > 10000) {
                                isValid = false;
                                break;
                            }
                        }
                        // The inner break only leaves the column loop, so this break is what also
                        // stops the row loop.
                        if (!isValid)
                            break;
                    }
                } catch (NumberFormatException e) {
                    isValid = false;
                    Logger.error("TouchModelService", "touchModelContent:" + touchModelContent);
                }
            }
        }
        if (!isValid) {
            Logger.warn("TouchModelService", "modelFile is inValid");
            resetParams();
        }
    }

    /**
     * Each params row receives a copy of the default row, so updateSigma and later loads never
     * write into the default table.
     */
    private void resetParams() {
        if (resolution == 665) {
            for (int i = 0; i < 28; ++i) {
                params[i] = defaultParams2k[i].clone();
            }
        } else if (resolution == 498) {
            for (int i = 0; i < 28; ++i) {
                params[i] = defaultParams1080p[i].clone();
            }
        }
    }

    /**
     * Writes the format that loadParams reads back: four values per row separated by spaces, rows
     * joined by CRLF with no trailing separator. Doubles go through StringBuilder.append, so 47
     * becomes "47.0", which parseDouble accepts on the next load.
     */
    public void saveParams() {
        StringBuilder newTouchModelContent = new StringBuilder();
        for (int i = 0; i < params.length; ++i) {
            for (int j = 0; j < params[i].length; ++j) {
                newTouchModelContent.append(params[i][j]);
                //最后一列，不加空格
                if (j != 3) {
                    newTouchModelContent.append(" ");
                }
            }
            //多行。最后一行，不加换行符
            if (i != params.length - 1) {
                newTouchModelContent.append("\r\n");
            }
        }
        //将文件写入到标识的文件中
        String fileName = "";
        if (resolution == 665) {
            fileName = "para_2k.txt";
        } else if (resolution == 498) {
            fileName = "para_1080p.txt";
        }
        FileUtil.writeFileToDataDir(ChocolateApp.getInstance(), fileName, newTouchModelContent.toString());
    }

    //重新计算该键位x方向的标准差
    public void updateSigma(int x, int y, char key) {
        int N = 1000;
        int index = key - 'a';
        if ((index >= 0) && (index < 28)) {
            double u = params[index][0];
            double s = params[index][2];
            params[index][2] = Math.sqrt(((float) N * Math.pow(s, 2.0) + Math.pow(x - u, 2.0)) / (N + 1));
        }
    }

    /**
     * A resolution code different from the stored one builds a fresh instance, which reloads
     * params from that code's file. The same code returns the cached instance without reloading.
     */
    public static TouchModelService getInstance(int resolution) {
        if (instance == null || resolution != TouchModelService.resolution) {
            TouchModelService.resolution = resolution;
            instance = new TouchModelService();
        }
        return instance;
    }

    //高斯分布函数
    private double gaussian(double x, double u, double s) {
        // Normal probability density at x for mean u and standard deviation s; s must be nonzero.
        return Math.exp(-Math.pow((x - u), 2) / 2 / s / s) / (s * Math.sqrt(2 * Math.PI));
    }

    //计算每个键点击的概率、
    private double keyProbability(int key, int x, int y) {
        // The axes are treated as independent, so the joint density is the product of the x
        // density (columns 0 and 2) and the y density (columns 1 and 3).
        double px = 1.0 * gaussian(x, params[key][0], params[key][2]);
        double py = gaussian(y, params[key][1], params[key][3]);
        return px * py;
    }

    // 概率分布
    public static List<Map.Entry<Character, Double>> sortByProbability(Map<Character, Double> mapData) {
        List<Map.Entry<Character, Double>> list = new ArrayList<>(mapData.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Character, Double>>() {
            // 降序排序
            public int compare(Map.Entry<Character, Double> o1, Map.Entry<Character, Double> o2) {
                return Double.compare(o2.getValue(), o1.getValue());
            }
        });
        return list;
    }

    /**
     * Only the format "a-z" is handled; any other format returns an empty string. The output lists
     * up to 8 key:density pairs joined by '#', most likely first, for example "f:1.2E-4#g:9.0E-5".
     */
    public String predictNearbyKeys(String format, int x, int y) {
        if (!format.equals("a-z")) {
            return "";
        }

        Map<Character, Double> mapData = new HashMap<>();
        for (int i = 0; i < 28; ++i) {
            double a = keyProbability(i, x, y);
            // Row i maps to char 'a' + i, so rows 26 and 27 map to the two characters after 'z' in
            // char order.
            mapData.put((char)(i + 'a'), a);
        }
        List<Map.Entry<Character, Double>> list = sortByProbability(mapData);
        StringBuilder mappingKeyProps = new StringBuilder();
        double rate;
        double zeroRate = list.get(0).getValue();
        for (int i = 0; i < 28; ++i) {
            Map.Entry<Character, Double> item = list.get(i);
            // Ratio of the best density to this one. Once a key is more than 1e10 times less
            // likely than the best, it and every later key are dropped. A density of 0 under a
            // positive best gives an infinite ratio and also stops the loop.
            rate = (zeroRate / item.getValue());
            if (rate > 1e10) {
                break;
            }
            if (i < 8) {
                mappingKeyProps.append(item.getKey()).append(":").append(item.getValue()).append("#");
            } else {
                break;
            }
        }
        String prop = mappingKeyProps.toString();
        // Each appended pair ends with '#', so the last separator is trimmed.
        if (prop.endsWith("#")) {
            prop = prop.substring(0, prop.length() - 1);
        }
        return prop;
    }
}
