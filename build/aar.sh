# Unpacks the AARs (compile scope: $1, all: $2) onto the class paths; links resources and R with aapt.
set -e
t=target; rm -rf $t/aar $t/r; mkdir -p $t/aar $t/classes $t/test-classes $t/r
res=(); pk=()
for a in ${2//:/ }; do
  d=$t/aar/$(basename $a .aar); o=$t/test-classes
  unzip -qo $a -d $d
  if [[ ":$1:" == *":$a:"* ]]; then
    o=$t/classes
    if [ -d $d/res ]; then
      find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g' {} +
      find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      res+=(-S $d/res)
      [ -f $d/R.txt ] && pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
    fi
  fi
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $o; done
done
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 30 -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -J $t/r \
  --extra-packages $(IFS=:; echo "${pk[*]}") -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
